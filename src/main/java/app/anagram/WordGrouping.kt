/*
 * Ways to group the words of a search result; NONE is the only one declared.
 */
package app.anagram

enum class WordGrouping {
    NONE
}
