package opengraph

/** The Open Graph tags of one page; a tag the page lacks stays null. */
class OpenGraphResult(
    var title: String? = null,
    var description: String? = null,
    var image: String? = null,
    var url: String? = null,
    var domain: String? = null
)
