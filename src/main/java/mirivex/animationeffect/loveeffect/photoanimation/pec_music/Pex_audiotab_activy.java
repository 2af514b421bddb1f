/*
 * Hosts two tabs, the music list fragment and a file-browser fragment, above a bottom panel that
 * previews the chosen audio. A pick from either tab stores the path in selectedPath, shows the
 * panel, and plays the file through the shared AudioPlayer singleton. The player is bound to the
 * panel's play and pause buttons, seek bar and time labels. The add-music card opens the cutter
 * activity with that path; if the cutter returns result true, this activity passes result true to
 * its own caller and finishes. The back image and back key finish with result false, except on the
 * file tab, where back calls the file fragment's goUp.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import mirivex.animationeffect.loveeffect.photoanimation.R;

import player.AudioPlayer;

public class Pex_audiotab_activy extends AppCompatActivity implements Pex_Fragment_selectAudio.OnAudioSelectListener,
        Pex_Fragment_FileselectAudio.FileSelectListener, WaveformView.WaveformListener {
    public ViewPager viewPager;
    public Context context;
    public TabLayout tabLayout;
    public SeekBar seekBar;
    public ImageView playButton, pauseButton;
    public WaveformView waveformView;
    public TextView leftPointer, rightPointer;
    public ProgressBar progressBar;
    public LinearLayout bottomLayout;
    public String selectedPath;
    public Pex_Fragment_selectAudio musicFragment;
    public Pex_Fragment_FileselectAudio fileFragment;
    public CardView addMusicCard;

    /**
     * Stops any earlier track before loading the new one. Each step has its own try, so a failed
     * stop still lets the new file load and play. The builder chain rebinds the panel's views to
     * the new track.
     */
    public final void loadAudio(String path) {
        selectedPath = path;
        path.substring(path.lastIndexOf("/"));
        try {
            AudioPlayer.getInstance().stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            AudioPlayer.getInstance().load(Pex_audiotab_activy.this, Uri.parse(path)).setPlayButton(playButton).setPauseButton(pauseButton).setSeekBar(seekBar).setElapsedTimeView(leftPointer).setDurationView(rightPointer);
            AudioPlayer.getInstance().play();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Wired to the back image in onCreate.
     */
    public void closeWithoutAudio(View view) {
        Intent intent = new Intent();
        intent.putExtra("result", false);
        // The "result" extra set to false tells the caller that no audio was
        // applied.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any selection shows the bottom panel. Action 0 loads and plays the path, while action 1
     * calls clearSelection and leaves playback as it is.
     */
    @Override
    public void onAudioSelected(String path, int position, int action) {
        selectedPath = path;
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (action == 0) {
            loadAudio(path);
        } else if (action == 1) {
            clearSelection();
        }
    }

    public void openCutter(View view) {

        // selectedPath stays null until either tab reports a selection.
        if (selectedPath != null) {
            // Pauses the preview before the cutter opens, so it stops playing while the cutter is
            // in front.
            AudioPlayer.getInstance().pause();
            // Takes the text after the last slash; for example, "/sdcard/Music/song.mp3" gives
            // "song.mp3". A path with no slash gives lastIndexOf -1, so the whole string is used.
            String name = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            Log.e("DSsadsahdsaj", " === " + name);
            Intent intent = new Intent(this, Pex_Cutteraudio_activy.class);
            intent.putExtra("pos", selectedPath);
            intent.putExtra("name", name);
            // Request code 4444 is matched in onActivityResult.
            startActivityForResult(intent, 4444);

        } else {
            Toast.makeText(context, "Please Select Audio File", Toast.LENGTH_SHORT).show();
        }

    }

    public final void clearSelection() {

    }

    @Override
    public void onStartMarkerChanged(float time) {

    }

    @Override
    public void onEndMarkerChanged(float time) {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onZoomChanged(float level) {

    }

    @Override
    public void onWaveformTouchEnd() {

    }

    @Override
    public void onFileSelected(String path, int position) {
        selectedPath = path;
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        loadAudio(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is forwarded and this activity closes only when all three conditions hold;
        // otherwise the user stays on the tabs.
        if (resultCode == RESULT_OK && requestCode == 4444 && intent.getBooleanExtra("result", false)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", true);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Page 1 is the File Manager tab; on any other page, back stops playback and finishes with
        // result false.
        if (viewPager.getCurrentItem() != 1) {
            AudioPlayer.getInstance().pause();
            AudioPlayer.getInstance().stop();
            Intent intent = new Intent();
            intent.putExtra("result", false);
            setResult(RESULT_OK, intent);
            finish();
        } else if (fileFragment != null) {
            fileFragment.goUp();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_audio_tab);
        context = this;
        waveformView = (WaveformView) findViewById(R.id.waveform);
        waveformView.setListener(this);
        ((ImageView) findViewById(R.id.imageBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Pex_audiotab_activy.this.closeWithoutAudio(view);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar1);
        seekBar = (SeekBar) findViewById(R.id.seekbar_music);
        pauseButton = (ImageView) findViewById(R.id.iv_music_pause);
        playButton = (ImageView) findViewById(R.id.iv_play);
        addMusicCard = (CardView) findViewById(R.id.card_add_music);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pagerAudio);
        leftPointer = (TextView) findViewById(R.id.left_pointer_music);
        rightPointer = (TextView) findViewById(R.id.right_pointer_music);
        bottomLayout = (LinearLayout) findViewById(R.id.botoomm);
        viewPager.setCurrentItem(1);

        tabLayout.addTab(tabLayout.newTab().setText("Music"));
        tabLayout.addTab(tabLayout.newTab().setText("File Manager"));
        // Creating the adapter also creates both fragments and stores them in musicFragment and
        // fileFragment.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), 2));
        // Together with the tab listener below, this keeps the pager and the tab strip in step in
        // both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        addMusicCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Pex_audiotab_activy.this.openCutter(view);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the singleton player, so audio does not keep playing after this screen is gone.
        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Always 2, one page per tab added in onCreate.
         */
        public int pageCount;

        public TabPagerAdapter(FragmentManager fragmentManager, int count) {
            // With this behavior only the visible page reaches the resumed state; the other page
            // is held at started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Creating the adapter also fills musicFragment and fileFragment. onBackPressed
            // depends on fileFragment, which instantiateItem points at the page's fragment.
            musicFragment = new Pex_Fragment_selectAudio(Pex_audiotab_activy.this);
            fileFragment = new Pex_Fragment_FileselectAudio(Pex_audiotab_activy.this);
            this.pageCount = 2;
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a re-creation (rotation, restore) the pager shows the restored fragments, not
            // the ones made above.
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                fileFragment = (Pex_Fragment_FileselectAudio) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called only when the FragmentManager has no fragment for that page yet,
            // such as on first display.
            progressBar.setVisibility(View.GONE);
            if (position == 0) {
                return musicFragment;
            }
            // Any position other than 0 or 1 also falls back to the music fragment.
            return position == 1 ? fileFragment : musicFragment;
        }
    }
}
