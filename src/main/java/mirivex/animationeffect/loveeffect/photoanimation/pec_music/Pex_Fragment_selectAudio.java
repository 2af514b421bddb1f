/*
 * Lists the device's MP3 files in a RecyclerView and reports taps on them to a listener. When the
 * host activity is created, loader 15 queries MediaStore for audio rows whose is_music flag is
 * set, sorted by date_added. onLoadFinished keeps rows whose path ends in .mp3 or .MP3 and does
 * not contain "temp.mp3", then installs the adapter. The adapter reads each file's duration when a
 * row is bound and highlights the tapped row. A row tap sends action 0 to the listener, and a
 * play/pause tap on the current row sends action 1. onCreateView must run before loading finishes,
 * because it sets the context and recyclerView that onLoadFinished uses.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import mirivex.animationeffect.loveeffect.photoanimation.R;

public class Pex_Fragment_selectAudio extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public RecyclerView recyclerView;
    public ArrayList<AudioItem> audioItems = new ArrayList<>();
    /**
     * The list handed to the adapter. onBindViewHolder casts every entry to AudioItem, so the null
     * placeholder added while building it is removed first.
     */
    public List<Object> items = new ArrayList<>();
    public Context context;
    /**
     * Set by the one-argument constructor; otherwise onCreateView casts the host activity to this
     * type, which throws ClassCastException if the host does not implement it.
     */
    public OnAudioSelectListener listener;
    /**
     * Shrinks to the MP3 count plus one when fewer than six files load; for example, three files
     * give 4.
     */
    public int pageSize = 7;

    // The system re-creates the fragment (rotation, restore) through this one; onCreateView then
    // takes the host activity as the listener.
    public Pex_Fragment_selectAudio() {
    }

    public Pex_Fragment_selectAudio(OnAudioSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns "00:00" for zero, negative values, or a full day or more. For example, 3,725,000 ms
     * is 3725 s, which gives hours 1, minutes 2 and seconds 5, so the result is "1:02:05". 65,000
     * ms has no hours and gives "01:05". Digits follow the default locale.
     */
    public static String formatDuration(int millis) {
        if (millis <= 0 || millis >= 86400000) {
            return "00:00";
        }
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load starts a new list, so a cursor delivered again does not duplicate entries.
        this.audioItems = new ArrayList<>();
        try {
            // On an empty cursor the do body still runs once; the read throws, the inner catch
            // logs it, and the list stays empty.
            cursor.moveToFirst();
            do {
                // A bad row is logged and skipped without ending the loop.
                try {
                    // The match is case-sensitive for these two spellings only, so a file ending
                    // in ".Mp3" is left out.
                    if (cursor.getString(cursor.getColumnIndex("_data")).endsWith(".mp3") || cursor.getString(cursor.getColumnIndex("_data")).endsWith(".MP3")) {
                        AudioItem audioItem = new AudioItem();
                        audioItem.path = cursor.getString(cursor.getColumnIndex("_data"));
                        cursor.getString(cursor.getColumnIndex("duration"));
                        // Any path containing "temp.mp3" anywhere is excluded, not only a file
                        // with that exact name.
                        if (!audioItem.path.contains("temp.mp3")) {
                            this.audioItems.add(audioItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            this.items = new ArrayList<>();
            // Index 0 holds a null placeholder that is removed before the adapter receives the
            // list.
            this.items.add(null);
            for (int i = 0; i < this.audioItems.size(); i++) {
                if (this.items.size() != 0) {
                    int remainder = this.items.size() % this.pageSize;
                }
                try {
                    this.items.add(this.audioItems.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.audioItems.size() < 6) {
                this.pageSize = this.audioItems.size() + 1;
            }

            this.items.remove(0);
            this.items.size();
            // recyclerView and context come from onCreateView; if either is unset, the outer catch
            // logs the failure and no list is shown.
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            recyclerView.setAdapter(new AudioListAdapter(this.context, this.items));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onActivityCreated runs after onCreateView, so context is already set when onCreateLoader
        // builds the CursorLoader. On re-creation, the existing loader with this id reconnects
        // instead of querying again.
        getLoaderManager().initLoader(15, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // A null projection returns every column, which lets onLoadFinished read _data and
        // duration by name.
        return new CursorLoader(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_music != 0", null, "date_added");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_selectaudio, viewGroup, false);
        // The host activity serves as the context for the loader, the layout manager and the
        // adapter's inflater.
        this.context = getActivity();
        if (this.listener == null) {
            this.listener = (OnAudioSelectListener) this.context;
        }
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclersongs);

        return view;
    }

    public class AudioItem {
        public String path;
    }

    public interface OnAudioSelectListener {
        void onAudioSelected(String path, int position, int action);
    }

    /**
     * playingPosition starts at 0, so a play/pause tap on row 0 fires before any row has been
     * tapped. A selectedPosition of -1 means no row is highlighted.
     */
    public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public int playingPosition = 0;
        public int selectedPosition = -1;
        public List<Object> items;
        public LayoutInflater inflater;

        public AudioListAdapter(Context context, List<Object> list) {
            this.items = list;
            // Inflates with the fragment's context rather than the constructor argument.
            this.inflater = LayoutInflater.from(Pex_Fragment_selectAudio.this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new AudioViewHolder(this.inflater.inflate(R.layout.pax_audio_adapt, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        // Every position is reported as its own view type.
        @Override
        public int getItemViewType(int position) {
            // Because each position has its own view type, RecyclerView never reuses a holder from
            // one row for another.
            Pex_Fragment_selectAudio.this.items.get(position);
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            AudioItem audioItem = (AudioItem) this.items.get(position);
            audioViewHolder.nameText.setText(new File(audioItem.path).getName());
            // The duration is read from the file's metadata, not from the cursor. A missing file
            // or missing metadata (parseInt on null throws) is logged, and durationText keeps
            // whatever it showed before.
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(audioItem.path);
                    String formatDuration = formatDuration(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    audioViewHolder.durationText.setText("( " + formatDuration + " )");
                } finally {
                    // release() declares IOException on current SDKs; the catch below takes it.
                    mediaMetadataRetriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the selected row swaps its music icon for the play button.
            if (this.selectedPosition == position) {
                audioViewHolder.musicIcon.setVisibility(View.GONE);
                audioViewHolder.playButton.setVisibility(View.VISIBLE);
            } else {
                audioViewHolder.musicIcon.setVisibility(View.VISIBLE);
                audioViewHolder.playButton.setVisibility(View.GONE);
            }


            audioViewHolder.playPauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only on the row that was last tapped, sending action 1 with that row's
                    // absolute path. The position is the one captured when the row was bound.
                    if (AudioListAdapter.this.playingPosition == position) {
                        listener.onAudioSelected(new File(((AudioItem) AudioListAdapter.this.items.get(position)).path).getAbsolutePath(), position, 1);
                    }
                }
            });

            audioViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both positions move to the tapped row, and notifyDataSetChanged then rebinds
                    // every row so the highlight moves with them.
                    playingPosition = selectedPosition = position;
                    listener.onAudioSelected(new File(((AudioItem) AudioListAdapter.this.items.get(position)).path).getAbsolutePath(), position, 0);
                    notifyDataSetChanged();

                }
            });
        }

        public class AudioViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mainLayout;
            public ImageView musicIcon, playButton;
            public RelativeLayout playPauseLayout;
            public TextView nameText;
            public TextView durationText;

            public AudioViewHolder(View view) {
                super(view);
                this.mainLayout = (LinearLayout) view.findViewById(R.id.rl_main);
                this.playButton = (ImageView) view.findViewById(R.id.iv_play);
                this.musicIcon = (ImageView) view.findViewById(R.id.iv_music);
                this.playPauseLayout = (RelativeLayout) view.findViewById(R.id.playpauese);
                ImageView pauseIcon = (ImageView) view.findViewById(R.id.iv_music_pause);
                this.nameText = (TextView) view.findViewById(R.id.tv_musicname);
                this.durationText = (TextView) view.findViewById(R.id.tv_musicduaration);
            }
        }
    }
}
