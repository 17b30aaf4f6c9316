package app.anagram

/**
 * Game variants; the code is the game type id that ScoreTable.setGameType maps.
 */
enum class Variant(private val code: Int) {
    Scrabble(1),
    WordFeud(2),
    WWF(3),
    WordSmith(4),
    ScrabbleNA(8);

    fun GetCode(): Int = code
}
