package com.utilities

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * [ItemTouchHelperCallback] is used to apply drag up and drop on recycler view
 *
 * @param listener
 * Used for on item moved listener
 */
class ItemTouchHelperCallback(private val listener: OnItemMovedListener) :
    ItemTouchHelper.Callback() {


    /**
     * Only vertical drags are allowed; the zero swipe flags mean onSwiped is never reached by a
     * swipe gesture.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // The listener receives both positions on every step of a drag, not once at drop;
        // returning true tells the helper the move was accepted.
        listener.onItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    /**
     * Dragging starts from a long press on any row, with no separate handle.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
