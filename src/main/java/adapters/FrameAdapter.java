/*
 * Shows each bitmap of the given frames list in a RecyclerView cell and passes taps back to the
 * activity that created the adapter. The list is held by reference, so callers that change it must
 * call a notify method before the cells follow. The listener is chosen once, in the constructor,
 * by checking the activity's type.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * The strip of border frames. A tap reports the item's position and bitmap to the activity that
 * created the adapter, when that activity implements {@link OnFrameSelectedListener}; position 0
 * is the "no frame" entry for the callers.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public interface OnFrameSelectedListener {
        void onFrameSelected(int position, Bitmap bitmap);
    }

    /**
     * The caller's own list, not a copy: adding to it changes what the adapter shows after a
     * notify call.
     */
    public ArrayList<Bitmap> frames;
    public OnFrameSelectedListener listener;

    public FrameAdapter(Activity activity, ArrayList<Bitmap> frames) {
        this.frames = frames;
        // An activity that doesn't implement the interface leaves listener null, and taps then do
        // nothing.
        if (activity instanceof OnFrameSelectedListener) {
            this.listener = (OnFrameSelectedListener) activity;
        }
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pax_frame_adapt, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FrameViewHolder holder, int position) {
        holder.frameImage.setImageBitmap(this.frames.get(position));
        holder.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and the bitmap are both read at tap time, so the listener gets the
                // bitmap now at that position, not the one that was bound.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && FrameAdapter.this.listener != null) {
                    FrameAdapter.this.listener.onFrameSelected(pos, FrameAdapter.this.frames.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.frames.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.frameImage = itemView.findViewById(R.id.imageView);
        }
    }
}
