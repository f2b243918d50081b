package com.utilities

/**
 * [OnItemMovedListener] item move inside recycler view
 */
interface OnItemMovedListener {

    /**
     * Used for on item moved listener used for adapter position
     *
     * @param fromPosition
     * Used for from position of adapter
     * @param toPosition
     * Used for to position of adapter
     */
    fun onItemMoved(
        fromPosition: Int,
        toPosition: Int
    )
}
