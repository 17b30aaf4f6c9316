/*
 * Tests EncryptedSharedPreferences over a plain delegate file. Values round-trip through the
 * wrapper, and the delegate holds neither plain keys nor plain values. Anything that does not
 * decrypt under the wrapper's secret reads as the caller's default.
 */
package app.common

import android.content.Context
import app.viewmodel.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedSharedPreferencesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val delegate = context.getSharedPreferences("test", Context.MODE_PRIVATE)
    private val prefs = EncryptedSharedPreferences(context, delegate, "secret")

    @Test
    fun valuesRoundTripEncryptedUnderHashedKeys() {
        prefs.edit().putString("token", "abc").putInt("count", 42).commit()

        assertEquals("abc", prefs.getString("token", null))
        assertEquals(42, prefs.getInt("count", 0))
        assertTrue(prefs.contains("count"))
        assertFalse(delegate.contains("token"))
        assertFalse(delegate.all.values.contains("abc"))

        // Putting null removes the entry, so the given default comes back.
        prefs.edit().putString("token", null).commit()
        assertEquals("gone", prefs.getString("token", "gone"))
    }

    @Test
    fun valuesThatDoNotDecryptReadAsTheDefault() {
        assertEquals(AppContextHolder.context, context)
        // The wrapper stores a key under its md5Hex form. The value placed there directly was not
        // written by the wrapper.
        delegate.edit().putString("token".md5Hex(), "bm90IGVuY3J5cHRlZA==").commit()
        assertEquals("default", prefs.getString("token", "default"))

        // The value is written through a wrapper with another secret, so this one cannot read it
        // and getInt gives the default 3.
        EncryptedSharedPreferences(context, delegate, "other secret").edit().putString("count", "7").commit()
        assertEquals(3, prefs.getInt("count", 3))
    }
}
