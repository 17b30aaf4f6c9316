/*
 * Runs a definition lookup in viewModelScope and posts the outcome to results as a LookupResult:
 * either Success with the entries or Error with a fixed message, each tagged with the index of the
 * API chosen from the URL. Indices 0 and 1 call fetchDefinitions on the client, and index 2 calls
 * searchDefinitions with the language.
 */
package com.cydaren.anagram

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anagram.WordApi
import kotlinx.coroutines.launch
import java.util.Locale

class DefinitionViewModel : ViewModel() {

    private val _results = MutableLiveData<LookupResult>()
    private val apiNames = arrayOf("Wordnik", "Wy Word API", "Supabase")
    private var apiUrl = ""
    private var apiKey = ""

    // Built on first use with the URL and key of the first lookup
    private val client by lazy {
        WordApi(apiUrl, apiKey)
    }

    val results: LiveData<LookupResult>
        get() = _results

    fun fetchDefinitions(word: String, scrabbleMode: Boolean, apiUrl: String, apiKey: String, lang: String) {
        this.apiUrl = apiUrl
        this.apiKey = apiKey
        var apiIndex = 0
        if (apiUrl.isNotBlank()) apiIndex = 1
        // Tested after the blank check so it overrides index 1. A blank URL gives 0 (Wordnik in
        // apiNames), any other URL gives 1, and a URL containing "supabase" gives 2.
        if (apiUrl.contains("supabase")) apiIndex = 2

        var word = word
        // Only Scrabble mode lowercases the word, the same in every device locale.
        if (scrabbleMode) word = word.lowercase(Locale.ROOT)
        Log.d(TAG, apiUrl)
        Log.d(TAG, "Fetch definitions of '" + word + "' using " + apiNames[apiIndex] + " (Scrabble Mode=" + scrabbleMode + ")")

        viewModelScope.launch {
            try {
                val entries = when (apiIndex) {
                    0, 1 -> client.fetchDefinitions(word, scrabbleMode)
                    2 -> client.searchDefinitions(word, scrabbleMode, lang)
                    else -> listOf()
                }
                _results.postValue(LookupResult.Success(entries, apiIndex))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from either call ends here; postValue hands the result to
                // observers on the main thread.
                _results.postValue(LookupResult.Error("Load definition failed, API error", apiIndex))
            }
        }
    }

    companion object {
        private const val TAG = "WordAPI"
    }
}
