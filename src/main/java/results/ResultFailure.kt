package results

/** The failure a result carries; DEFAULT stands for one that carries none. */
class ResultFailure {
    companion object {
        /**
         * JvmField exposes DEFAULT to Java as a static field, with no getter.
         */
        @JvmField
        val DEFAULT = ResultFailure()
    }
}
