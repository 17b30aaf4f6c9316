/*
 * Extension shortcuts to AesCipher, plus an MD5 hex digest of the string's UTF-8 bytes.
 */
package app.common

import java.math.BigInteger
import java.security.MessageDigest

fun String.decryptMessage(symKeyHex: String)
    = AesCipher.decrypt(this, symKeyHex)

fun String.encryptMessage(symKeyHex: String)
    = AesCipher.encrypt(this, symKeyHex)

fun String.md5Hex(): String {
    val md = MessageDigest.getInstance("MD5")
    // BigInteger drops leading zero bytes, so padStart restores the fixed width of 32 hex digits.
    return BigInteger(1, md.digest(toByteArray(Charsets.UTF_8))).toString(16).padStart(32, '0')
}
