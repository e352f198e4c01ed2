package textutil

object TextCheck {
    /** True when nothing but white space is left. */
    fun isBlank(text: String): Boolean = text.trim().isEmpty()
}
