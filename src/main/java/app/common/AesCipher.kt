/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 text. encrypt draws a fresh random IV on each call, puts it in front of the
 * ciphertext and Base64-encodes the two together. decrypt splits the first block-size bytes off as
 * the IV, so it only accepts input in that same layout. Both methods turn an InvalidKeyException
 * into IllegalArgumentException and any other GeneralSecurityException into IllegalStateException.
 * md5Hex forwards to the String extension of the same name.
 */
package app.common

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * This class provides encryption and decryption methods using AES. Since this is symmetric encryption we need to
 * provide a key to encrypt or decrypt the data. This class assumes that the key is provided Base64 encoded and requires
 * that the data is encoded with Base64 as well.
 */
internal object AesCipher {
    private val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    fun decrypt(ivAndEncryptedMessageBase64: String, symKeyHex: String): String {
        val symmetricKey = Base64.decode(symKeyHex, Base64.DEFAULT)
        val ivAndEncryptedMessage = Base64.decode(ivAndEncryptedMessageBase64, Base64.DEFAULT)
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // For AES the block size is 16, so the IV is the first 16 bytes of the decoded input.
            val ivSize = cipher.blockSize
            // The decoded key must be 16, 24 or 32 bytes long; any other length makes cipher.init
            // throw InvalidKeyException.
            val ivSpec = SecretKeySpec(symmetricKey, "AES")
            // the IV is stored in front of the encrypted message
            val ivBytes = ByteArray(ivSize)
            // Decoded input shorter than ivSize makes arraycopy throw IndexOutOfBoundsException,
            // which neither catch clause handles.
            System.arraycopy(ivAndEncryptedMessage, 0, ivBytes, 0, ivSize)
            val iv = IvParameterSpec(ivBytes)
            // For example, 48 decoded bytes leave 32 bytes of ciphertext, which is two AES blocks.
            val encryptedSize = ivAndEncryptedMessage.size - ivSize
            val encryptedBytes = ByteArray(encryptedSize)
            System.arraycopy(ivAndEncryptedMessage, ivSize, encryptedBytes, 0, encryptedSize)
            cipher.init(Cipher.DECRYPT_MODE, ivSpec, iv)
            // doFinal removes the padding, so a wrong key or altered data usually fails here with
            // BadPaddingException and surfaces as IllegalStateException.
            val decrypted = cipher.doFinal(encryptedBytes)
            return String(decrypted, Charsets.UTF_8)
        } catch (e: InvalidKeyException) {
            throw IllegalArgumentException("key argument does not contain a valid AES key")
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Unexpected exception during decryption", e)
        }
    }

    fun encrypt(plainMessage: String, symKeyHex: String): String {
        val symmetricKey = Base64.decode(symKeyHex, Base64.DEFAULT)
        val plainText = plainMessage.toByteArray(Charsets.UTF_8)
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val ivSize = cipher.blockSize
            val ivSpec = SecretKeySpec(symmetricKey, "AES")
            val iv = ByteArray(ivSize)
            val random = SecureRandom.getInstance("SHA1PRNG")
            // Because the IV is new on every call, the same text and key give a different output
            // each time.
            random.nextBytes(iv)
            cipher.init(Cipher.ENCRYPT_MODE, ivSpec, IvParameterSpec(iv))
            // Padding always adds 1 to 16 bytes: 5 plain bytes become 16, and 16 become 32, so a
            // 16-byte message yields 16 + 32 = 48 bytes before Base64.
            val encryptedBytes = cipher.doFinal(plainText)
            val ivAndEncryptedMessage = ByteArray(ivSize + encryptedBytes.size)
            System.arraycopy(iv, 0, ivAndEncryptedMessage, 0, ivSize)
            System.arraycopy(encryptedBytes, 0, ivAndEncryptedMessage, ivSize, encryptedBytes.size)
            // Base64.DEFAULT wraps long output with line breaks, and decode with the same flag
            // accepts them again.
            return Base64.encodeToString(ivAndEncryptedMessage, Base64.DEFAULT)
        } catch (e: InvalidKeyException) {
            throw IllegalArgumentException("key argument does not contain a valid AES key")
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Unexpected exception during encryption", e)
        }
    }

    fun md5Hex(plainText: String): String {
        return plainText.md5Hex()
    }

}
