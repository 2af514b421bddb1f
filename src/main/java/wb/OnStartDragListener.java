/*
 * Called by the adapter on a long press, with the pressed item's holder.
 */
package wb;

import androidx.recyclerview.widget.RecyclerView;

/** Asked to start dragging a grid item (the owner hands it to its ItemTouchHelper). */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
