package app.util.lists

/** A list for the common case of few elements. */
class CompactList<E> : ArrayList<E>()
