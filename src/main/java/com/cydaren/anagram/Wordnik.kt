/*
 * Fetches definitions for a word from a Wordnik-style JSON endpoint and turns them into Definition
 * objects. getDefinitions builds the request URL from the constructor settings, reads the whole
 * response as UTF-8, parses it as a JSON array and keeps only entries that have text. A
 * FileNotFoundException gives an empty list, connection failures pass through unchanged, and other
 * failures are wrapped in ApiException.
 */
package com.cydaren.anagram

import dictionary.Definition
import android.net.Uri
import android.util.Log
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Wordnik Definition Loader
 */
class Wordnik(private val apiUrl: String, private val apiKey: String, private val canonical: Boolean, private val includeTags: Boolean, private val includeRelated: Boolean, private val limit: Int) {
    private val logTag = "Wordnik"
    private val defaultUrl = "https://api.wordnik.com/v4/word.json/{word}/definitions"
    private val defaultApiKey = "YOUR_WORDNIK_API_KEY"
    private val sourceDictionaries = "all"

    /**
     * Gives an empty string for a field that is absent or JSON null, rather than the text "null".
     */
    private fun readString(json: JSONObject, name: String): String = if (json.isNull(name)) "" else json.optString(name)

    fun getDefinitions(word: String): List<Definition> {
        val searchWord = if (canonical) word.lowercase(Locale.ROOT) else word
        // With canonical on, "Cat" is searched as "cat", so ".../{word}/definitions" becomes
        // ".../cat/definitions"; every occurrence of {word} is replaced.
        val url = (if (apiUrl.isNotBlank()) apiUrl else defaultUrl).replace("{word}", searchWord)
        // The key uses the same blank test as the URL, so a supplied apiKey is only sent together
        // with a supplied apiUrl.
        val key = if (apiUrl.isNotBlank()) apiKey else defaultApiKey
        val loadUrl = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("limit", limit.toString())
                .appendQueryParameter("sourceDictionaries", sourceDictionaries)
                .appendQueryParameter("useCanonical", (!canonical).toString())
                .appendQueryParameter("includeTags", includeTags.toString())
                .appendQueryParameter("includeRelated", includeRelated.toString())
                .appendQueryParameter("api_key", key)
                .build()
                .toString()
        try {
            val list: MutableList<Definition> = ArrayList()

            val jsonArray = JSONArray(String(URL(loadUrl).readBytes(), Charsets.UTF_8))
            val length = jsonArray.length()
            for (i in 0 until length) {
                val json = jsonArray.getJSONObject(i)
                if (!json.has("text")) {
                    continue
                }
                val definition = Definition()
                definition.partOfSpeech = readString(json, "partOfSpeech")
                // In canonical mode, entries whose part of speech contains "proper noun" are
                // dropped; an empty part of speech is kept.
                if (canonical && definition.partOfSpeech.contains("proper noun")) {
                    continue
                }
                // Stores the word as passed in, not the lowercased search form.
                definition.word = word
                definition.text = readString(json, "text")
                definition.sourceDictionary = readString(json, "sourceDictionary")
                definition.attributionText = readString(json, "attributionText")
                list.add(definition)
            }
            return list
        } catch (fileEx: FileNotFoundException) {
            // The error is only logged, and control falls through to return an empty list.
            fileEx.message?.let { Log.w(logTag, it) }
        } catch (connectEx: ConnectException) {
            throw connectEx
        } catch (ex: JSONException) {
            ex.printStackTrace()
            throw ApiException("Wrong definition result (" + ex.message + ")", ex)
        } catch (e: Exception) {
            e.printStackTrace()
            throw ApiException("Load definition failed", e)
        }
        return emptyList()
    }

    class ApiException(detailMessage: String, throwable: Throwable) : Exception(detailMessage, throwable)
}
