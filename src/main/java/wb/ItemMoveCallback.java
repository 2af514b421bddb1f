/*
 * Tells ItemTouchHelper which moves are allowed, and forwards each move step to the adapter.
 * ItemTouchHelper calls onMove each time the dragged item passes over another, so one long drag
 * arrives as a series of short moves. Each move is applied to the adapter's list at once.
 */
package wb;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for {@link ArrangeAdapter}: items move in all four directions of the grid, no
 * swipe. Drags start from the adapter's long press (through OnStartDragListener), not from
 * ItemTouchHelper's own long-press detection, so one press starts one drag.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public final ArrangeAdapter adapter;

    public ItemMoveCallback(ArrangeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read at the moment of the move. Returning true tells ItemTouchHelper the
        // move happened, so it keeps tracking the holder at its new place.
        this.adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
