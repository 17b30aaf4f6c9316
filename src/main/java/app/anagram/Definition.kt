/*
 * A serializable value holding one dictionary definition of a word, with its part of speech, text,
 * source and attribute. Equality and hashing cover all five fields, so two separately built
 * definitions with the same fields compare equal.
 */
package app.anagram

import kotlinx.serialization.Serializable

@Serializable
class Definition(
    private var word: String? = "",
    private var partOfSpeech: String? = "",
    private var text: String? = "",
    private var sourceDictionary: String? = "",
    private var attribute: String? = ""
) {
    fun getPartOfSpeech(): String? = partOfSpeech

    fun getText(): String? = text

    fun getWord(): String? = word

    override fun equals(other: Any?): Boolean {
        // The same reference skips the field checks and counts as equal.
        if (this !== other) {
            if (other !is Definition) {
                return false
            }
            if (this.word != other.word) {
                return false
            }

            if (this.partOfSpeech != other.partOfSpeech) {
                return false
            }

            if (this.text != other.text) {
                return false
            }

            if (this.sourceDictionary != other.sourceDictionary) {
                return false
            }

            if (this.attribute != other.attribute) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 combination; a null field hashes to 0 through Kotlin's
        // nullable hashCode.
        return (((((((this.word.hashCode() * 31) + this.partOfSpeech.hashCode()) * 31) + this.text.hashCode()) * 31) + this.sourceDictionary.hashCode()) * 31) + this.attribute.hashCode()
    }

    override fun toString(): String {
        // The source field is printed under the label dictionary.
        return "Definition(word=" + this.word + ", partOfSpeech=" + this.partOfSpeech + ", text=" + this.text + ", dictionary=" + this.sourceDictionary + ", attribute=" + this.attribute + ")"
    }
}
