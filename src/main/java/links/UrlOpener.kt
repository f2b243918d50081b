package links

/** Held by the QR invite screen; it calls no member of it. */
class UrlOpener
