package g.e0

/** The public base of d_2, whose string helpers live in its companion. */
open class p
