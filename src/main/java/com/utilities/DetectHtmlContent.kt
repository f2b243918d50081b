package com.utilities

/** Tells HTML markup (a tag or an entity) from plain text, so a message is rendered the right way. */
object DetectHtmlContent {
    /**
     * Matches "<b>", "</p>", "&amp;" or "&#39;". "a < b" does not match, because a tag needs a
     * letter right after "<".
     */
    private val markup = Regex("</?[a-zA-Z][^>]*>|&(#\\d+|[a-zA-Z]+);")

    @JvmStatic
    fun isHtml(text: String?): Boolean = text != null && markup.containsMatchIn(text)
}
