package g.e0

internal open class m: l() {
    companion object {
        @JvmStatic
        public fun equals(string: String?, other: String?, ignoreCase: Boolean = false): Boolean {
            // A null string equals only null. Case-insensitive comparison goes through Java's
            // equalsIgnoreCase.
            return if (string == null) {
                other == null
            } else if (!ignoreCase) {
                string == other
            } else {
                (string as java.lang.String).equalsIgnoreCase(other)
            }
        }

        @JvmStatic
        public fun replace(string: String,
                           oldValue: String,
                           newValue: String,
                           ignoreCase: Boolean = false): String {
            var occurrenceIndex: Int = n.indexOf(string, oldValue, 0, ignoreCase)
            // FAST PATH: no match
            if (occurrenceIndex < 0) return string

            val oldValueLength = oldValue.length
            // The step is at least 1, so an empty oldValue still moves the search forward.
            val searchStep = g.b0.d_2.coerceAtLeast(oldValueLength, 1)

            // The capacity is sized for one replacement: length 10, old 3 and new 5 gives 12. A
            // negative sum means Int overflow and is reported as OutOfMemoryError.
            val newLengthHint = string.length - oldValueLength + newValue.length
            if (newLengthHint < 0) throw OutOfMemoryError()
            val stringBuilder = StringBuilder(newLengthHint)

            var i = 0
            do {
                // This copies the text between the previous match end and this match, then appends
                // the replacement.
                stringBuilder.append(string, i, occurrenceIndex).append(newValue)
                i = occurrenceIndex + oldValueLength
                // A match at or past the end of the string leaves nothing to search, so the loop
                // stops.
                if (occurrenceIndex >= string.length) break
                occurrenceIndex = n.indexOf(string, oldValue, occurrenceIndex + searchStep, ignoreCase)
            } while (occurrenceIndex > 0)
            // The tail after the last match is copied unchanged.
            return stringBuilder.append(string, i, string.length).toString()
        }

        @JvmStatic
        public fun replaceFirst(string: String,
                                oldValue: String,
                                newValue: String,
                                ignoreCase: Boolean = false): String {
            val index = d_2.indexOf(string, oldValue, ignoreCase = ignoreCase)
            // Only the first match, [index, index + oldValue.length), is replaced.
            return if (index < 0) string else n.replaceRange(string, index, index + oldValue.length, newValue).toString()
        }

        @JvmStatic
        public final fun startsWith(string: String, prefix: String, ignoreCase: Boolean = false): Boolean {
            if (!ignoreCase) return (string as java.lang.String).startsWith(prefix)
            // The case-insensitive check compares the first prefix.length characters of string
            // against prefix.
            return regionMatches(string, 0, prefix, 0, prefix.length, ignoreCase)
        }

        @JvmStatic
        public fun regionMatches(string: String,
                                 thisOffset: Int,
                                 other: String,
                                 otherOffset: Int,
                                 length: Int,
                                 ignoreCase: Boolean): Boolean {
            // Java's regionMatches returns false rather than throwing when an offset or length
            // falls outside either string.
            if (!ignoreCase) return (string as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)

            return (string as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
        }
    }
}
