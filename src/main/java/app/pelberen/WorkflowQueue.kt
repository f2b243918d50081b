package app.pelberen

/**
 * The steps of the card workflow that the last issue-card reply asked for, in order. Screens read
 * and trim it as each step is done.
 */
object WorkflowQueue {
    @JvmStatic
    val steps: MutableList<String> = ArrayList()

    fun steps(): MutableList<String> = steps

    /** A copy of the steps, so a sub-list of it stays valid after clearQueue. */
    var queue: List<String>
        get() = ArrayList(steps)
        set(value) {
            steps.clear()
            steps.addAll(value)
        }

    /**
     * clear, clearQueue and reset all do the same thing.
     */
    fun clear() = steps.clear()

    fun clearQueue() = steps.clear()

    fun reset() = steps.clear()

    fun addSteps(list: List<String>?) {
        // This appends, so load keeps the earlier steps; a null list changes nothing.
        if (list != null) steps.addAll(list)
    }

    fun load(list: List<String>?) = addSteps(list)
}
