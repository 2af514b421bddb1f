/*
 * Feeds an AbsListView with one ImageView per drawable id and reuses recycled views. getItemId
 * returns the drawable id itself, so the id names the sticker picture rather than its place in the
 * list.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A sticker grid: one square picture per drawable id.
 */
public class StickerAdapter extends BaseAdapter {

    /** The side of a grid cell, in dp. */
    private static final int CELL_DP = 56;

    private final Activity activity;
    private final ArrayList<Integer> drawableIds;

    public StickerAdapter(Activity activity, ArrayList<Integer> drawableIds) {
        this.activity = activity;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return drawableIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Cells are built only when there is no view to recycle. For example, 56 dp on a
            // density-3 screen is 168 px, padded by 21 px on each side.
            int side = Math.round(CELL_DP * activity.getResources().getDisplayMetrics().density);
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(side / 8, side / 8, side / 8, side / 8);
        }
        // A recycled view keeps its size and padding and only gets the new picture.
        imageView.setImageResource(drawableIds.get(position));
        return imageView;
    }
}
