/*
 * Fetches dictionary definitions over HTTP and decodes the JSON reply into a list of Definition.
 * Both request methods put the word into the {word} slot of one base URL and send through a single
 * lazily built CIO client whose JSON decoding ignores unknown fields. fetchDefinitions sends a GET
 * with the key as a query parameter, while searchDefinitions POSTs a JSON body and sends the key
 * as a header. Either one throws ApiException on any status other than 200.
 */
package app.anagram

import android.util.Log
import com.cydaren.anagram.ApiException
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class WordApi(apiUrl: String, apiKey: String) {
    private var baseUrl = apiUrl
    private var apiKey = apiKey
    /**
     * The client is built on the first request and reused by every later call, so constructing
     * WordApi makes no connection.
     */
    private val client by lazy { createClient() }
    private val sourceDictionaries = "all"

    init {
        // Only the URL is tested; a blank URL also replaces the given key, while a non-blank URL
        // keeps the key as passed, even if it is blank.
        if (apiUrl.isBlank()) {
            // Fall back to the Wordnik definitions endpoint
            baseUrl = "https://api.wordnik.com/v4/word.json/{word}/definitions"
            this.apiKey = "YOUR_WORDNIK_API_KEY"
        }
    }

    private fun HeadersBuilder.configureHeaders() {
        append(HttpHeaders.Accept, "application/json")
        // Only searchDefinitions uses these headers; fetchDefinitions sends the key as the api_key
        // query parameter instead.
        append("apiKey", apiKey)
    }

    private fun JsonObjectBuilder.buildParams(word: String, lang: String, scrabbleMode: Boolean, rowLimit: Int) {
        put("word", word)
        put("lang", lang)
        put("scrabble_mode", scrabbleMode)
        put("row_limit", rowLimit)
    }

    private fun createClient(): HttpClient =
        HttpClient(CIO) {
            configureClient()
        }

    private fun HttpClientConfig<*>.configureClient() {
        install(ContentNegotiation) {
            json(Json { configureJson() })
        }
    }

    private fun JsonBuilder.configureJson() {
        ignoreUnknownKeys = true // Ignore extra fields
    }

    suspend fun fetchDefinitions(word: String, scrabbleMode: Boolean): List<Definition> {
        // Lowercasing is the same in every device locale, and outside scrabble mode the word keeps
        // its case.
        // Every {word} in the URL is replaced; a URL without it is requested unchanged.
        val lookup = if (scrabbleMode) word.lowercase(Locale.ROOT) else word
        val url = baseUrl.replace("{word}", lookup)

        val response: HttpResponse = client.get(url) {
            parameter("api_key", apiKey)
            parameter("sourceDictionaries", sourceDictionaries)
            // The canonical form is asked for only outside scrabble mode.
            parameter("useCanonical", if (!scrabbleMode) "true" else "false")
            parameter("includeTags", true)
            parameter("includeRelated", true)
            parameter("limit", 4)
        }
        // Any status other than 200 throws, including other 2xx codes, and the exception message
        // is the response body text.
        if (response.status != HttpStatusCode.OK) {
            Log.w("WordAPI", response.bodyAsText())
            throw ApiException(response.bodyAsText())
        }
        return response.body() // Returns List<Definition>
    }

    suspend fun searchDefinitions(word: String, scrabbleMode: Boolean, lang: String): List<Definition> {
        val lookup = if (scrabbleMode) word.lowercase(Locale.ROOT) else word
        val url = baseUrl.replace("{word}", lookup)

        // The URL uses the lowered lookup, but the body keeps the word as given, so "Cat" in
        // scrabble mode requests a URL containing "cat" with "word": "Cat" nested under "params".
        val requestBody = buildJsonObject {
            putJsonObject("params") {
                buildParams(word, lang, scrabbleMode, 4)
            }
        }
        Log.d("WordAPI", requestBody.toString())
        val response = client.post(url) {
            headers { configureHeaders() }
            contentType(ContentType.Application.Json)
            setBody(requestBody)
        }
        // Here the exception carries the status, such as "404: Not Found", while the body text
        // goes only to the log.
        if (response.status != HttpStatusCode.OK) {
            val code = "${response.status.value}: ${response.status.description}"
            Log.w("WordAPI", code)
            val text = response.bodyAsText()
            Log.w("WordAPI", text)
            throw ApiException(code)
        }
        return response.body() // Returns List<Definition>
    }
}
