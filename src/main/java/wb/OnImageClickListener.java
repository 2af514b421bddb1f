/*
 * Called by the adapter on a tap; the position is read at that moment and is never NO_POSITION.
 */
package wb;

import androidx.recyclerview.widget.RecyclerView;

/** Told which grid item was tapped, with its holder and adapter position. */
public interface OnImageClickListener {
    void onImageClick(RecyclerView.ViewHolder viewHolder, int position);
}
