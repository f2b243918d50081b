/*
 * Fetches a URL's HTML on a new thread, pulls its tags out with regular expressions, and hands an
 * OpenGraphResult or an error message to the callback on the main thread. When a cache is given,
 * it is written after every successful fetch even if useCache is false; useCache only decides
 * whether the cache is read first.
 */
package opengraph

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads a page's Open Graph tags (og:title, og:description, og:image, og:url) on a worker thread
 * and reports them to the callback on the main thread. With useCache, a page read before is
 * answered from the cache.
 */
class OpenGraphLoader(
    private val callback: OpenGraphCallback,
    private val useCache: Boolean,
    private val cache: OpenGraphCache?
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun load(url: String) {
        // A cache hit is posted rather than called directly, so onSuccess still runs on the main
        // thread, after load returns.
        if (useCache) cache?.get(url)?.let { cached -> mainHandler.post { callback.onSuccess(cached) }; return }
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                val html = connection.inputStream.bufferedReader().use { it.readText() }
                connection.disconnect()
                // A missing og:url falls back to the requested url, and domain always comes from
                // that requested URL's host.
                val result = OpenGraphResult(
                    meta(html, "og:title") ?: Regex("<title[^>]*>([^<]*)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1),
                    meta(html, "og:description") ?: meta(html, "description"),
                    meta(html, "og:image"),
                    meta(html, "og:url") ?: url,
                    Uri.parse(url).host
                )
                cache?.put(url, result)
                mainHandler.post { callback.onSuccess(result) }
            } catch (e: Exception) {
                mainHandler.post { callback.onError(e.message ?: e.toString()) }
            }
        }.start()
    }

    /**
     * Takes the content value of the first matching meta tag.
     */
    private fun meta(html: String, name: String): String? {
        val tag = Regex("<meta[^>]+(?:property|name)=[\"']" + Regex.escape(name) + "[\"'][^>]*>", RegexOption.IGNORE_CASE)
            .find(html)?.value ?: return null
        return Regex("content=[\"']([^\"']*)[\"']", RegexOption.IGNORE_CASE).find(tag)?.groupValues?.get(1)
    }
}
