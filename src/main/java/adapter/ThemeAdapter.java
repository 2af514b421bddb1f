/*
 * Shows the server's themes in a RecyclerView grid and reports taps to one listener. submitThemes
 * replaces the whole backing list and redraws every cell. onBindViewHolder fills in a cell's name
 * and loads its thumbnail with Glide from the icon path appended to Pex_GlobalClass.baseUrl. The
 * click handler reads the holder's position at the moment of the tap. The activity passed in
 * supplies the layout inflater and Glide's lifecycle.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;

/**
 * The theme store's grid: each cell shows a theme's name and its thumbnail from the theme server.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

    /**
     * Receives the tapped cell's view and its adapter position, which indexes the list last
     * submitted.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity activity;
    private final List<Theme> themes = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /** The store passes false as the second argument; nothing here depends on it. */
    public ThemeAdapter(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getThemeCount() {
        return themes.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * don't reach the grid until it is submitted again. Every cell is redrawn because no per-item
     * difference is worked out.
     */
    public void submitThemes(List<Theme> list) {
        themes.clear();
        themes.addAll(list);
        notifyDataSetChanged();
    }

    /** The server sent an empty list: the grid is cleared. */
    public void submitEmptyThemes(List<Theme> list) {
        submitThemes(list);
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeHolder(LayoutInflater.from(activity).inflate(R.layout.item_theme_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ThemeHolder holder, int position) {
        Theme theme = themes.get(position);
        holder.name.setText(theme.getName());
        // The URL is plain string concatenation, so the icon path must fit directly after baseUrl.
        // Glide drops the earlier load when a recycled holder's ImageView is given this new one.
        Glide.with(activity).load(Pex_GlobalClass.baseUrl + theme.getIcon()).into(holder.thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read on the tap, not captured at bind time, so a cell that has
                // moved or been removed since binding reports its current place or nothing at all.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        ThemeHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_theme_thumb);
            name = itemView.findViewById(R.id.tv_theme_name);
        }
    }
}
