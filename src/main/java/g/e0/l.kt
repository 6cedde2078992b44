package g.e0

/** Number parsing that m inherits, handed on to the Kotlin stdlib. */
internal open class l {
    companion object {
        @JvmStatic
        fun toIntOrNull(string: String): Int? = string.toIntOrNull()

        @JvmStatic
        fun toLongOrNull(string: String): Long? = string.toLongOrNull()
    }
}
