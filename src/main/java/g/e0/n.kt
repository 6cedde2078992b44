package g.e0

/** The CharSequence searches and edits that m and d_2 call, handed on to the Kotlin stdlib. */
internal open class n : m() {
    companion object {
        @JvmStatic
        fun contains(sequence: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
            sequence.contains(other, ignoreCase)

        @JvmStatic
        fun indexOf(sequence: CharSequence, char: Char, startIndex: Int, ignoreCase: Boolean): Int =
            sequence.indexOf(char, startIndex, ignoreCase)

        @JvmStatic
        fun indexOf(sequence: CharSequence, string: String, startIndex: Int, ignoreCase: Boolean): Int =
            sequence.indexOf(string, startIndex, ignoreCase)

        @JvmStatic
        fun lastIndexOf(sequence: CharSequence, string: String, startIndex: Int, ignoreCase: Boolean): Int =
            sequence.lastIndexOf(string, startIndex, ignoreCase)

        @JvmStatic
        fun padStart(string: String, length: Int, padChar: Char): String = string.padStart(length, padChar)

        @JvmStatic
        fun replaceRange(sequence: CharSequence, startIndex: Int, endIndex: Int, replacement: CharSequence): CharSequence =
            sequence.replaceRange(startIndex, endIndex, replacement)

        @JvmStatic
        fun substringAfter(string: String, delimiter: String, missingDelimiterValue: String): String =
            string.substringAfter(delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringAfterLast(string: String, delimiter: Char, missingDelimiterValue: String): String =
            string.substringAfterLast(delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringBefore(string: String, delimiter: Char, missingDelimiterValue: String): String =
            string.substringBefore(delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringBefore(string: String, delimiter: String, missingDelimiterValue: String): String =
            string.substringBefore(delimiter, missingDelimiterValue)

        @JvmStatic
        fun trim(sequence: CharSequence): CharSequence = sequence.trim()
    }
}
