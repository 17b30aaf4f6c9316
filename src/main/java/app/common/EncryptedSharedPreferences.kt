/*
 * Wraps a SharedPreferences store so that each entry is kept under the MD5 hex of its key. Its
 * value is turned into a string and encrypted through AesCipher, keyed with the MD5 hex of the
 * secret. Readers go through getDecryptedValue and parse the text back into the requested type.
 * Writers go through EncryptedEditor, whose changes reach the delegate only when commit or apply
 * is called. Listeners are registered on the delegate unchanged, so the keys they receive are the
 * hashed ones.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener

class EncryptedSharedPreferences(private var context: Context,
                                 private var delegate: SharedPreferences, private val secret: String) : SharedPreferences {
    /**
     * The 32 hex characters are also valid Base64, and AesCipher decodes them into 24 bytes, which
     * is used as an AES-192 key.
     */
    private var secretHash: String = AesCipher.md5Hex(secret)

    override fun getAll(): Map<String?, *>? {
        throw UnsupportedOperationException()
    }

    override fun getString(key: String, defValue: String?): String? {
        return getDecryptedValue(key) ?: defValue
    }

    private fun getDecryptedValue(key: String): String? {
        // Bad Base64 or a failed decryption is logged through context.logException and reported as
        // absent, so every getter then falls back to its default.
        return try {
            delegate.getString(key.md5Hex(), null)?.decryptMessage(secretHash)
        } catch (e: Exception) {
            context.logException(e)
            null
        }
    }

    override fun getStringSet(key: String, defValues: Set<String?>?): MutableSet<String>? {
        return null
    }

    override fun getInt(key: String, defValue: Int): Int {
        return getDecryptedValue(key)?.run {
            // toInt runs outside the try in getDecryptedValue, so text that decrypts but is not an
            // integer, such as a value written with putString, throws NumberFormatException to the
            // caller instead of returning defValue.
            this.toInt()
        } ?: defValue
    }

    override fun getLong(key: String, defValue: Long): Long {
        return getDecryptedValue(key)?.run {
            this.toLong()
        } ?: defValue
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return getDecryptedValue(key)?.run {
            this.toFloat()
        } ?: defValue
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return getDecryptedValue(key)?.run {
            // toBoolean never throws: it gives true only for "true" in any letter case, and false
            // for any other text.
            this.toBoolean()
        } ?: defValue
    }

    override fun contains(key: String): Boolean {
        // Checks only the hashed key without decrypting, so it returns true even for an entry that
        // getString would fail to read.
        return delegate.contains(key.md5Hex())
    }

    override fun edit(): EncryptedEditor {
        return EncryptedEditor()
    }

    override fun registerOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener) {
        delegate.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: OnSharedPreferenceChangeListener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener)
    }

    inner class EncryptedEditor : SharedPreferences.Editor {
        /**
         * One delegate editor per EncryptedEditor; all puts and removes are buffered in it until
         * commit or apply.
         */
        private var editor: SharedPreferences.Editor = delegate.edit()

        override fun putString(key: String, value: String?) : EncryptedEditor {
            // A null value removes the hashed entry instead of storing anything.
            if (value != null) {
                putEncrypted(key, value)
            } else {
                editor.remove(key.md5Hex())
            }
            return this
        }

        override fun putStringSet(s: String,
                                  strings: Set<String?>?): SharedPreferences.Editor {
            return this
        }

        override fun putInt(key: String, value: Int) : EncryptedEditor {
            putEncrypted(key, value)
            return this
        }

        override fun putLong(key: String, value: Long) : EncryptedEditor {
            putEncrypted(key, value)
            return this
        }

        override fun putFloat(key: String, value: Float) : EncryptedEditor {
            putEncrypted(key, value)
            return this
        }

        override fun putBoolean(key: String, value: Boolean) : EncryptedEditor {
            putEncrypted(key, value)
            return this
        }

        override fun remove(key: String) : EncryptedEditor {
            // Uses the same hashed key that putEncrypted writes, so remove and put address the
            // same entry.
            editor.remove(key.md5Hex())
            return this
        }

        override fun clear() : EncryptedEditor {
            // Clears the whole delegate store, including entries that were not written through
            // this wrapper.
            editor.clear()
            return this
        }

        override fun commit(): Boolean {
            return editor.commit()
        }

        override fun apply() {
            editor.apply()
        }

        // keys are stored as their MD5 hash, values encrypted with the hashed secret
        private fun putEncrypted(key: String, value: Any) {
            // Every type is stored as its string form, so putInt with 42 followed by getString on
            // the same key returns "42".
            editor.putString(key.md5Hex(),
                    value.toString().encryptMessage(secretHash))
        }

    }

}
