// Stand-in for the online definitions service, which no machine here reaches: a small HTTP server
// on the loopback address that answers both forms WordApi speaks from a data file of definitions.
//   GET  /{word}/definitions  the English definitions of the word; 404 for an unknown word
//   POST (any path)           body {"params": {word, lang, scrabble_mode, row_limit}}: at most
//                             row_limit definitions of the word in that language
package definitionservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class DefinitionServer(dataFile: File, port: Int = 0) {
    private val definitions = Json.parseToJsonElement(dataFile.readText()).jsonArray.map { it.jsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val found: List<JsonObject>?
        if (exchange.requestMethod == "POST") {
            val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString())
            val params = body.jsonObject.getValue("params").jsonObject
            found = find(params.text("word"), params.text("lang"))
                .take(params.getValue("row_limit").jsonPrimitive.int)
        } else {
            val parts = exchange.requestURI.path.trim('/').split('/')
            found = if (parts.size == 2 && parts[1] == "definitions") {
                find(parts[0], "en").ifEmpty { null }
            } else {
                null
            }
        }
        val bytes = (found?.let { JsonArray(it).toString() } ?: """{"message": "word not found"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (found == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun find(word: String, lang: String) =
        definitions.filter { it.text("word").equals(word, ignoreCase = true) && it.text("lang") == lang }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
}

/**
 * Arguments: the data file (stubs/definitions.json) and the port (0 picks a free one).
 */
fun main(args: Array<String>) {
    val server = DefinitionServer(File(args.getOrElse(0) { "stubs/definitions.json" }), args.getOrElse(1) { "0" }.toInt())
    server.start()
    println("Definitions service stand-in: set remote config word_api_url to ${server.url}/{word}/definitions")
}
