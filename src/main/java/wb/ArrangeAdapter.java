/*
 * Binds each ImageData's imagePath into a grid cell with Glide. items is the caller's own list,
 * and getItems returns that same object. Every reorder goes through onRowMoved, which changes
 * items and notifies the RecyclerView together, so the data and the screen stay in step.
 */
package wb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;

/**
 * The grid of picked images on the arrange screen. A tap reports the item; a long press asks the
 * drag listener to start a drag, and {@link ItemMoveCallback} moves the item within the given
 * list itself, so the caller's list follows the new order.
 */
public class ArrangeAdapter extends RecyclerView.Adapter<ArrangeAdapter.ImageViewHolder> {

    public Context context;
    public OnImageClickListener clickListener;
    public OnStartDragListener dragListener;
    public ArrayList<ImageData> items;

    public ArrangeAdapter(Context context, OnImageClickListener clickListener, OnStartDragListener dragListener, ArrayList<ImageData> items) {
        this.context = context;
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        this.items = items;
    }

    public ArrayList<ImageData> getItems() {
        return this.items;
    }

    public ImageData getItem(int position) {
        return this.items.get(position);
    }

    /** Moves one item from one position to the other, shifting those in between. */
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps keep the other items in their relative order. Moving 0 to 3 in [A,B,C,D]
        // swaps 0-1, then 1-2, then 2-3, giving [B,C,D,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else {
            // Moving backward bubbles the item down instead: moving 3 to 1 in [A,B,C,D] gives
            // [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        // Equal positions skip both loops and leave the list unchanged.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arrange_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // The bind-time position is used only to load the picture. The listeners below read the
        // current position when they fire.
        Glide.with(this.context).load(this.items.get(position).imagePath).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because drags move holders without rebinding
                // them. NO_POSITION, meaning the holder is not bound to an item, is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ArrangeAdapter.this.clickListener.onImageClick(holder, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no tap follows it.
                ArrangeAdapter.this.dragListener.onStartDrag(holder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ivArrangeImage);
        }
    }
}
