package com.priberix.partner.platform.page.home.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the quick apps being edited on OSAppAllPage be dragged into a new order: a long press picks
 * an item up, the adapter (an IOnItemMoveListener) moves it, and the holder (an IOnDragVHListener)
 * hears when it is picked up and put down. Items are not swiped away.
 */
class DragItemHelperCallBack : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grids allow dragging in four directions; lists allow only up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        // Swipe flags are 0, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Only moves within one kind of item: the expand/fold cell has another view type.
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        // An adapter that is not an IOnItemMoveListener makes every move fail.
        val listener = recyclerView.adapter as? IOnItemMoveListener ?: return false
        // Returning true tells ItemTouchHelper the move happened, so the adapter must already have
        // moved its data and notified.
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The idle state arrives with a null holder, so only the pick-up is reported here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? IOnDragVHListener)?.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // This runs once the drop has settled, after super has reset the view's drag translation.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? IOnDragVHListener)?.onItemFinish()
    }
}
