package app.anagram

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads the stream forward: each readNextMatch call resumes after the last record it consumed.
 */
class DictionaryRecordReader(
    private val stream: InputStream,
    private val wordLength: Int,
    private val mask: Int,
    private val xorDecode: Boolean
) {

    private var matchCount = 0

    private val wildcard: Byte = 63

    fun close() {
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Each record is the word followed by a little-endian 16-bit mask of the lists containing it
    fun readNextMatch(): ByteArray? {
        val data = DataInputStream(stream)
        try {
            val buffer = ByteArray(wordLength)

            // One read may hand out fewer bytes than asked, so the rest of the word is read in full.
            while (data.read(buffer, 0, 1) != -1) {
                data.readFully(buffer, 1, wordLength - 1)
                // The low byte comes first: bytes 0x05, 0x01 give 0x0105. A record matches only if
                // it has every bit of mask set, so mask 0 matches every record.
                val bits =
                    ((data.readByte().toInt() and 0xFF) or ((data.readByte().toInt() and 0xFF) shl 8))
                if ((bits and mask) == mask) {
                    matchCount++
                    if (xorDecode) buffer.xor(97)
                    return buffer
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
}
