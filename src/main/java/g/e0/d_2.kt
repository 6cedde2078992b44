package g.e0

class d_2 : p() {
    companion object {
        @JvmStatic
        fun contains(sequence: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean = n.contains(sequence, other, ignoreCase)

        @JvmStatic
        fun equals(string: String?, other: String?, ignoreCase: Boolean = false): Boolean = m.equals(string, other, ignoreCase)

        @JvmStatic
        fun indexOf(sequence: CharSequence, char: Char, startIndex: Int = 0, ignoreCase: Boolean = false): Int = n.indexOf(sequence, char, startIndex, ignoreCase)

        @JvmStatic
        fun indexOf(sequence: CharSequence, string: String, startIndex: Int = 0, ignoreCase: Boolean = false): Int = n.indexOf(sequence, string, startIndex, ignoreCase)

        /**
         * By default the backward search starts at the last index, so the whole sequence is
         * covered.
         */
        @JvmStatic
        fun lastIndexOf(sequence: CharSequence, string: String, startIndex: Int = sequence.lastIndex, ignoreCase: Boolean = false): Int = n.lastIndexOf(sequence, string, startIndex, ignoreCase)

        @JvmStatic
        fun padStart(string: String, length: Int, padChar: Char): String = n.padStart(string, length, padChar)

        @JvmStatic
        fun replace(string: String, oldValue: String, newValue: String, ignoreCase: Boolean = false): String = m.replace(string, oldValue, newValue, ignoreCase)

        @JvmStatic
        fun replaceFirst(string: String, oldValue: String, newValue: String, ignoreCase: Boolean = false): String = m.replaceFirst(string, oldValue, newValue, ignoreCase)

        @JvmStatic
        fun startsWith(string: String, prefix: String, ignoreCase: Boolean = false): Boolean = m.startsWith(string, prefix, ignoreCase)

        /**
         * When the delimiter is missing, these return the whole input unless another fallback is
         * passed.
         */
        @JvmStatic
        fun substringAfter(string: String, delimiter: String, missingDelimiterValue: String = string): String = n.substringAfter(string, delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringAfterLast(string: String, delimiter: Char, missingDelimiterValue: String = string): String = n.substringAfterLast(string, delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringBefore(string: String, delimiter: Char, missingDelimiterValue: String = string): String = n.substringBefore(string, delimiter, missingDelimiterValue)

        @JvmStatic
        fun substringBefore(string: String, delimiter: String, missingDelimiterValue: String = string): String = n.substringBefore(string, delimiter, missingDelimiterValue)

        @JvmStatic
        fun toIntOrNull(string: String): Int? = l.toIntOrNull(string)

        @JvmStatic
        fun toLongOrNull(string: String): Long? = l.toLongOrNull(string)

        @JvmStatic
        fun trim(sequence: CharSequence): CharSequence = n.trim(sequence)
    }
}
