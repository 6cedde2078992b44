package g.b0

/** Range helpers that g.e0.m calls, handed on to the Kotlin stdlib. */
class d_2 {
    companion object {
        @JvmStatic
        fun coerceAtLeast(value: Int, minimumValue: Int): Int = value.coerceAtLeast(minimumValue)
    }
}
