package app.anagram

import kotlinx.serialization.Serializable

/**
 * One group of a search result's words.
 */
@Serializable
class WordGroup
