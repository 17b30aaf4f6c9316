package app.anagram

import android.util.Log

/**
 * Holds letter values per language and variant; the game type can change after construction, but
 * the language table cannot.
 */
class ScoreTable(lang: String) {
    private val lang: String
    private var variant = Variant.Scrabble
    private var gameTypeId: Int = 1
    /**
     * Keyed by variant; a variant missing from the chosen language table, such as ScrabbleNA, has
     * no entry.
     */
    private var points: Map<Variant, IntArray>

    /**
     * Each array has 26 values in A to Z order, so a letter's value sits at index letter - 'A'.
     * Only this English table has WWF and WordSmith rows.
     */
    private val englishPoints = mapOf(
        Variant.Scrabble to intArrayOf(/*A*/1, /*B*/3, /*C*/3, /*D*/2, /*E*/1, /*F*/4, /*G*/2, /*H*/4, /*I*/1, /*J*/8, /*K*/5, /*L*/1, /*M*/3, /*N*/1, /*O*/1, /*P*/3, /*Q*/10, /*R*/1, /*S*/1, /*T*/1, /*U*/1, /*V*/4, /*W*/4, /*X*/8, /*Y*/4, /*Z*/10),
        Variant.WordFeud to intArrayOf(/*A*/1, /*B*/4, /*C*/4, /*D*/2, /*E*/1, /*F*/4, /*G*/3, /*H*/4, /*I*/1, /*J*/10, /*K*/5, /*L*/1, /*M*/3, /*N*/1, /*O*/1, /*P*/4, /*Q*/10, /*R*/1, /*S*/1, /*T*/1, /*U*/2, /*V*/4, /*W*/4, /*X*/8, /*Y*/4, /*Z*/10),
        Variant.WWF to intArrayOf(/*A*/1, /*B*/4, /*C*/4, /*D*/2, /*E*/1, /*F*/4, /*G*/3, /*H*/3, /*I*/1, /*J*/10, /*K*/5, /*L*/2, /*M*/4, /*N*/2, /*O*/1, /*P*/4, /*Q*/10, /*R*/1, /*S*/1, /*T*/1, /*U*/2, /*V*/5, /*W*/4, /*X*/8, /*Y*/3, /*Z*/10),
        Variant.WordSmith to intArrayOf(/*A*/1, /*B*/4, /*C*/4, /*D*/2, /*E*/1, /*F*/5, /*G*/3, /*H*/3, /*I*/1, /*J*/7, /*K*/6, /*L*/2, /*M*/2, /*N*/2, /*O*/1, /*P*/4, /*Q*/10, /*R*/1, /*S*/1, /*T*/1, /*U*/1, /*V*/5, /*W*/4, /*X*/7, /*Y*/3, /*Z*/10)
    )

    private val frenchPoints = mapOf(
        Variant.Scrabble to intArrayOf(/*A*/1, /*B*/3, /*C*/3, /*D*/2, /*E*/1, /*F*/4, /*G*/2, /*H*/4, /*I*/1, /*J*/8, /*K*/10, /*L*/1, /*M*/2, /*N*/1, /*O*/1, /*P*/3, /*Q*/8, /*R*/1, /*S*/1, /*T*/1, /*U*/1, /*V*/4, /*W*/10, /*X*/10, /*Y*/10, /*Z*/10),
        Variant.WordFeud to intArrayOf(/*A*/1, /*B*/3, /*C*/3, /*D*/2, /*E*/1, /*F*/4, /*G*/2, /*H*/4, /*I*/1, /*J*/8, /*K*/10, /*L*/2, /*M*/2, /*N*/1, /*O*/1, /*P*/3, /*Q*/8, /*R*/1, /*S*/1, /*T*/1, /*U*/1, /*V*/5, /*W*/10, /*X*/10, /*Y*/10, /*Z*/10)
    )

    private val dutchPoints = mapOf(
        Variant.Scrabble to intArrayOf(/*A*/1, /*B*/3, /*C*/5, /*D*/2, /*E*/1, /*F*/4, /*G*/3, /*H*/4, /*I*/1, /*J*/4, /*K*/3, /*L*/3, /*M*/3, /*N*/1, /*O*/1, /*P*/2, /*Q*/10, /*R*/2, /*S*/2, /*T*/2, /*U*/4, /*V*/4, /*W*/5, /*X*/8, /*Y*/8, /*Z*/4),
        Variant.WordFeud to intArrayOf(/*A*/1, /*B*/4, /*C*/5, /*D*/2, /*E*/1, /*F*/4, /*G*/3, /*H*/4, /*I*/2, /*J*/4, /*K*/3, /*L*/3, /*M*/3, /*N*/1, /*O*/1, /*P*/4, /*Q*/10, /*R*/2, /*S*/2, /*T*/2, /*U*/2, /*V*/4, /*W*/5, /*X*/8, /*Y*/8, /*Z*/5)
    )
    /**
     * Keys are case-sensitive, so 'c', 'l' and 'r' are entries separate from 'C', 'L' and 'R'; any
     * other lowercase letter has no value.
     */
    private val spanishLetterValues = mapOf(
        'A' to 1, 'B' to 3, 'C' to 3, 'D' to 2, 'E' to 1,
        'F' to 4, 'G' to 2, 'H' to 4, 'I' to 1, 'J' to 8, 'K' to 0,
        'L' to 1, 'M' to 3, 'N' to 1, 'O' to 1, 'P' to 3,
        'Q' to 5, 'R' to 1, 'S' to 1, 'T' to 1, 'U' to 1,
        'V' to 4, 'W' to 0, 'X' to 8, 'Y' to 4, 'Z' to 10,
        'Ñ' to 8,
        'c' to 5, 'l' to 8, 'r' to 8
    )
    private val alternateLetterValues = mapOf(
        'A' to 1, 'B' to 3, 'C' to 4, 'D' to 4, 'E' to 1,
        'F' to 4, 'G' to 2, 'H' to 4, 'I' to 1, 'J' to 6, 'K' to 8,
        'L' to 1, 'M' to 3, 'N' to 1, 'O' to 1, 'P' to 3,
        'Q' to 8, 'R' to 1, 'S' to 1, 'T' to 1, 'U' to 1,
        'V' to 4, 'W' to 8, 'X' to 8, 'Y' to 4, 'Z' to 10,
        'Ñ' to 8,
        'c' to 0, 'l' to 8, 'r' to 8
    )

    /**
     * Property initialisers and init run in declaration order, so the tables above are ready here;
     * moving this block above them would read null maps.
     */
    init {
        this.lang = lang
        // fr gets id 5, nl 6 and es 7; setGameType turns all three into Scrabble.
        setGameType(
            when (lang) {
                "fr" -> 5
                "es" -> 7
                "nl" -> 6
                else -> 1
            }
        )
        // Only en, fr and nl have tables; es and any other language get an empty map while the
        // game type is still set.
        val points = when (lang) {
            "en" -> englishPoints
            "fr" -> frenchPoints
            "nl" -> dutchPoints
            else -> emptyMap()
        }
        this.points = points.also { Log.d("Anagram", "GameType: $lang/$gameTypeId\n$it") }
    }

    /**
     * Changes the variant only; points stays the table chosen for the language in init. Unlisted
     * ids, 0 and 5 to 7 included, fall back to Scrabble.
     */
    fun setGameType(gameType: Int) {
        gameTypeId = gameType
        variant = when (gameType) {
            1 -> Variant.Scrabble
            2 -> Variant.WordFeud
            3 -> Variant.WWF
            4 -> Variant.WordSmith
            8 -> Variant.ScrabbleNA
            else -> Variant.Scrabble
        }
    }

    override fun toString(): String {
        // For example "Scrabble-fr".
        return "${variant.name}-${lang}"
    }

    companion object {
        /**
         * Index 0 is Undefined, so each name's position matches a game type id, e.g. 4 is
         * WordSmith.
         */
        private val variantNames = arrayOf(
            "Undefined",
            "Scrabble",
            "WordFeud",
            "WordsWithFriends",
            "WordSmith",
            "ScrabbleFrench",
            "ScrabbleDutch",
            "ScrabbleSpanish",
            "ScrabbleSpanishNA",
            "ScrabbleItalian"
        )
    }
}
