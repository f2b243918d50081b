package opengraph

import android.content.Context

/** Keeps the tags of pages already read, in the app's private preferences, keyed by URL. */
class OpenGraphCache(context: Context) {
    private val prefs = context.getSharedPreferences("open_graph_cache", Context.MODE_PRIVATE)

    fun get(url: String): OpenGraphResult? {
        // Fields are stored one per line; an empty line reads back as null.
        val p = prefs.getString(url, null)?.split("\n")?.map { it.ifEmpty { null } } ?: return null
        return if (p.size < 5) null else OpenGraphResult(p[0], p[1], p[2], p[3], p[4])
    }

    fun put(url: String, result: OpenGraphResult) {
        // Newlines inside a value become spaces so they cannot shift later fields; null is stored
        // as an empty line.
        val line = listOf(result.title, result.description, result.image, result.url, result.domain)
            .joinToString("\n") { it?.replace("\n", " ") ?: "" }
        prefs.edit().putString(url, line).apply()
    }
}
