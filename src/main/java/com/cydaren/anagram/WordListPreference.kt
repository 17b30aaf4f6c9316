package com.cydaren.anagram

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import app.anagram.WordListLoader

/**
 * Entries show descriptionArray and store wordNames, so both must share index order for
 * setValueIndex to match.
 */
class WordListPreference(context: Context, attrs: AttributeSet? = null)
    : ListPreference(context, attrs) {
    private val dictionaryHelper = WordListLoader(context)

    init {
        entries = dictionaryHelper.getDescriptionArray()
        entryValues = dictionaryHelper.wordNames

        // Find the index for which to set a default
        val selected = dictionaryHelper.defaultWordList
        // With no default, no value index is set here.
        if (selected != null) {
            // Found the matching index
            setValueIndex(selected.index)
        }
    }
}
