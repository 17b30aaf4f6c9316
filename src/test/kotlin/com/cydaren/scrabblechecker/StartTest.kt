/*
 * Checks that a first start with no stored dictionary opens a picker that cannot be cancelled, and
 * that picking an entry stores and shows the choice.
 */
package com.cydaren.scrabblechecker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = remoteConfig()

    @Test
    fun firstStartAsksForTheWordListAndStoresTheChoice() {
        // Passing null writes no Dictionary preference before launch, so the start runs as a fresh
        // one.
        val activity = launch(dictionary = null)

        val picker = latestMaterialDialog()
        assertTrue(picker.isShowing)
        assertFalse(shadowOf(picker).isCancelable)

        // Index 1 is the second list entry, which the checks below expect to be OSPD6.
        pickInDialog(1)

        assertEquals("OSPD6", prefs.getString("Dictionary", ""))
        assertEquals("OSPD6", activity.text(R.id.dictionaryName))
        assertFalse(picker.isShowing)
    }
}
