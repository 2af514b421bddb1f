/*
 * Tests the audio picker and the cutter screen it opens, using Robolectric with the media store
 * served by MediaStoreProvider and real audio files that ffmpeg writes under the emulated external
 * storage. The music tab lists tracks from the media store, and the file tab browses folders from
 * the storage root under a breadcrumb row. Choosing a track or file fills the bottom panel and
 * sets selectedPath. Add music hands the path and name to Pex_Cutteraudio_activy, which writes the
 * chosen part into StoragePaths.musicDir, stores it as the Pex_GlobalClass music data and returns
 * a "result" flag that the picker passes on when it closes. The main looper is driven by hand, so
 * each step that posts work is followed by settle or waitFor.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mirivex.animationeffect.loveeffect.photoanimation.MediaStoreProvider;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import player.AudioPlayer;
import utils.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerTest {


    /**
     * Root of the emulated external storage, read again before each test; files made under it show
     * up at the file tab's "root" crumb.
     */
    private File root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        // The picker plays through MediaPlayer, a shadow here: every track lasts 3:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
    }

    @After
    public void tearDown() {
        // Stops the shared AudioPlayer so a track started by a tap does not keep playing into the
        // next test.
        AudioPlayer.getInstance().stop();
    }

    @Test
    public void musicTabListsTheDeviceMp3TracksAndPlaysTheTappedOne() throws Exception {
        // Registers the test provider under the "media" authority, so both the inserts below and
        // the picker's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Of these five rows the expected list keeps only b.mp3 and a.MP3: ring.mp3 has is_music
        // 0, c.wav is not an mp3 and temp.mp3 is left out too, while the upper-case extension of
        // a.MP3 still counts.
        addTrack("/music/ring.mp3", 0, 1);
        addTrack("/music/b.mp3", 1, 2);
        addTrack("/music/c.wav", 1, 3);
        addTrack("/music/temp.mp3", 1, 4);
        addTrack("/music/a.MP3", 1, 5);
        // Only b.mp3 gets retriever metadata, and only its row shows a time in brackets: 185000 ms
        // formatted as 03:05.
        ShadowMediaMetadataRetriever.addMetadata("/music/b.mp3", 9, "185000");
        Pex_audiotab_activy activity = Robolectric.buildActivity(Pex_audiotab_activy.class).setup().get();
        RecyclerView songs = activity.findViewById(R.id.recyclersongs);
        // The list gets its adapter some time after setup, so the test polls before reading rows.
        waitFor(() -> songs.getAdapter() != null);
        settle();

        assertEquals(List.of("b.mp3( 03:05 )", "a.MP3"), rows(songs, R.id.tv_musicname, R.id.tv_musicduaration));
        // The tap plays b.mp3: the panel shows, the right time reads the shadow player's 185000
        // ms, and pause replaces play.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        assertEquals("03:05", activity.rightPointer.getText().toString());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        // Moving the looper clock 2100 ms on lets the progress updates run: 2.1 s shows as 00:02,
        // and the seek bar, in milliseconds, is at 2000 or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", activity.leftPointer.getText().toString());
        assertTrue(activity.seekBar.getProgress() >= 2000);

        activity.pauseButton.performClick();
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        assertEquals(View.GONE, activity.pauseButton.getVisibility());
        activity.playButton.performClick();
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
    }

    @Test
    public void fileTabBrowsesTheStorageAndPlaysATappedFile() throws Exception {
        // .cache is hidden, readme.txt is not audio and empty has no files, so the root list shows
        // which of these the tab keeps.
        File music = new File(root, "Music");
        tone(new File(music, "b.wav"), 1);
        tone(new File(music, "A.mp3"), 1);
        assertTrue(new File(root, ".cache").mkdirs());
        assertTrue(new File(root, "empty").mkdirs());
        assertTrue(new File(root, "readme.txt").createNewFile());
        Pex_audiotab_activy activity = openFileTab();
        RecyclerView files = activity.findViewById(R.id.recycleSubfile);
        RecyclerView crumbs = activity.findViewById(R.id.recycleTop);

        // Folders and audio files are listed, and the order ignores case: "empty" comes before
        // "Music" although 'M' sorts before 'e' by code point.
        assertEquals(List.of("empty", "Music"), rows(files, R.id.txt_name_folderr));
        assertEquals(List.of("root"), rows(crumbs, R.id.tv_top));
        // Opening Music adds a crumb and lists A.mp3 before b.wav; tapping the first crumb returns
        // to the root listing.
        tap(files, 1);
        assertEquals(List.of("A.mp3", "b.wav"), rows(files, R.id.txt_name_folderr));
        assertEquals(List.of("root", "Music"), rows(crumbs, R.id.tv_top));
        tap(crumbs, 0);
        assertEquals(List.of("empty", "Music"), rows(files, R.id.txt_name_folderr));

        tap(files, 1);
        tap(files, 0);
        assertEquals(new File(music, "A.mp3").getPath(), activity.selectedPath);
        // The panel with the seek bar and times shows for a file as for a track of the music tab.
        assertEquals(View.VISIBLE, activity.bottomLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        assertEquals("03:05", activity.rightPointer.getText().toString());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyViewAndBackGoesUpThenClosesAtTheRoot() throws Exception {
        assertTrue(new File(root, "empty").mkdirs());
        Pex_audiotab_activy activity = openFileTab();
        RecyclerView files = activity.findViewById(R.id.recycleSubfile);
        TextView emptyView = activity.findViewById(R.id.ll_no_data);
        assertEquals(View.GONE, emptyView.getVisibility());
        tap(files, 0);
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        // The first back goes up one folder instead of closing; the second, at the root, closes
        // the picker with no music.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals(List.of("empty"), rows(files, R.id.txt_name_folderr));
        activity.onBackPressed();
        assertClosedWith(activity, false);
    }

    @Test
    public void addMusicWithNothingPickedAsksForAFile() {
        Pex_audiotab_activy activity = Robolectric.buildActivity(Pex_audiotab_activy.class).setup().get();
        activity.findViewById(R.id.card_add_music).performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyAndBackArrowReturnNoMusic() {
        Pex_audiotab_activy activity = Robolectric.buildActivity(Pex_audiotab_activy.class).setup().get();
        // Both the back key and the back arrow close with RESULT_OK and a "result" extra of false.
        activity.onBackPressed();
        assertClosedWith(activity, false);
        activity = Robolectric.buildActivity(Pex_audiotab_activy.class).setup().get();
        activity.findViewById(R.id.imageBack).performClick();
        assertClosedWith(activity, false);
    }

    @Test
    public void addMusicCutsTheChosenPartIntoTheAppsMusic() throws Exception {
        File track = tone(new File(root, "tone.mp3"), 3);
        Pex_audiotab_activy picker = openFileTab();
        tap(picker.findViewById(R.id.recycleSubfile), 0);
        picker.findViewById(R.id.card_add_music).performClick();
        // The cutter is started for a result, with the full path as "pos" and the file name as
        // "name".
        Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Pex_Cutteraudio_activy.class.getName(), started.getComponent().getClassName());
        assertEquals(track.getPath(), started.getStringExtra("pos"));
        assertEquals("tone.mp3", started.getStringExtra("name"));

        Pex_Cutteraudio_activy cutter = Robolectric.buildActivity(Pex_Cutteraudio_activy.class, started).setup().get();
        // doneButton is enabled only once the cutter has read the file, and endTime then holds the
        // whole length, about 3 s.
        waitFor(() -> cutter.doneButton.isEnabled());
        assertEquals(3f, cutter.endTime, 0.1f);
        // Drag the start handle a third of the way in: the part becomes 1 s .. the end.
        float third = cutter.waveformView.getWidth() / 3f;
        assertTrue(third > 0);
        // With 3 s spread over the waveform width, a third of the width is 1 s, so startTime
        // becomes about 1 and the label reads 00:01.
        drag(cutter.startMarker, third);
        assertEquals(1f, cutter.startTime, 0.05f);
        assertEquals("00:01", ((TextView) cutter.findViewById(R.id.tv_start_time)).getText().toString());
        float length = cutter.endTime - cutter.startTime;

        cutter.doneButton.performClick();
        waitFor(cutter::isFinishing);
        Intent result = shadowOf(cutter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        assertTrue(result.getBooleanExtra("result", false));
        // The cut goes in StoragePaths.musicDir; ffprobe measures about the chosen 3 - 1 = 2 s,
        // track_duration holds about 2000 ms, and the title comes from the "name" extra.
        MusicData music = Pex_GlobalClass.getInstance().getMusicData();
        File cut = new File(music.track_data);
        assertEquals(StoragePaths.musicDir, cut.getParentFile());
        assertEquals(length, probeSeconds(cut), 0.1f);
        assertEquals(length * 1000, music.track_duration, 1f);
        assertEquals("tone.mp3", music.track_Title);

        shadowOf(picker).receiveResult(started, Activity.RESULT_OK, result);
        assertClosedWith(picker, true);
    }

    @Test
    public void theCutterClosesWithoutMusicOnAFileItCannotRead() throws Exception {
        // An empty file with an mp3 name cannot be decoded, so the cutter shows a toast, finishes
        // with RESULT_CANCELED and leaves no music data.
        File text = new File(root, "notes.mp3");
        assertTrue(text.createNewFile());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pex_Cutteraudio_activy.class)
                .putExtra("pos", text.getPath()).putExtra("name", "notes.mp3");
        Pex_Cutteraudio_activy cutter = Robolectric.buildActivity(Pex_Cutteraudio_activy.class, intent).setup().get();
        waitFor(cutter::isFinishing);
        assertEquals("This audio file cannot be read", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());
        assertNull(Pex_GlobalClass.getInstance().getMusicData());
    }

    @Test
    public void theFileTabStillPicksAndGoesUpAfterTheScreenIsRecreated() throws Exception {
        // The storage holds only Music/a.mp3, so both taps below hit position 0: first the folder,
        // then the file.
        File music = new File(root, "Music");
        assertTrue(music.mkdirs());
        assertTrue(new File(music, "a.mp3").createNewFile());
        ActivityController<Pex_audiotab_activy> controller = Robolectric.buildActivity(Pex_audiotab_activy.class).setup();
        controller.get().tabLayout.getTabAt(1).select();
        settle();
        // As on a rotation: the system saves the screen and makes its fragments anew.
        controller.recreate();
        settle();
        Pex_audiotab_activy activity = controller.get();
        RecyclerView files = activity.findViewById(R.id.recycleSubfile);
        tap(files, 0);
        tap(files, 0);
        assertEquals(new File(music, "a.mp3").getPath(), activity.selectedPath);
        activity.onBackPressed();
        settle();
        assertEquals(List.of("Music"), rows(files, R.id.txt_name_folderr));
        activity.onBackPressed();
        assertClosedWith(activity, false);
    }

    private Pex_audiotab_activy openFileTab() {
        Pex_audiotab_activy activity = Robolectric.buildActivity(Pex_audiotab_activy.class).setup().get();
        activity.tabLayout.getTabAt(1).select();
        settle();
        return activity;
    }

    private static void addTrack(String path, int isMusic, int dateAdded) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("duration", "185000");
        values.put("is_music", isMusic);
        values.put("date_added", dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Writes a 440 Hz sine of the given length with the ffmpeg program, which must be on the test
     * machine's path; -y overwrites, stderr is merged, and a non-zero exit fails the test.
     */
    private static File tone(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=f=440:d=" + seconds, file.getPath()).redirectErrorStream(true).start();
        assertEquals(0, process.waitFor());
        return file;
    }

    /**
     * csv=p=0 makes ffprobe print the duration in seconds alone, so the first output line parses
     * as a float.
     */
    private static float probeSeconds(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals(0, process.waitFor());
        return Float.parseFloat(line.trim());
    }

    /**
     * A down at x 10, then a move and an up at 10 + dx, 10 ms apart, so the view sees one
     * horizontal drag of dx pixels.
     */
    private static void drag(View view, float dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /**
     * The position must already be bound to a holder, or findViewHolderForAdapterPosition returns
     * null.
     */
    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The text of each row: the views' texts run together. */
    private static List<String> rows(RecyclerView list, int... ids) {
        // Each row's texts are joined without a separator, so a name view and a duration view read
        // as "b.mp3( 03:05 )"; every position must be bound, which holds only for lists short
        // enough to be laid out at once.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(row.getId() == id ? ((TextView) row).getText() : ((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * The expected close is RESULT_OK either way, and the outcome is the "result" extra; the
     * default !result makes a missing extra fail whichever value is expected.
     */
    private static void assertClosedWith(Activity activity, boolean result) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals(result, shadowOf(activity).getResultIntent().getBooleanExtra("result", !result));
    }

    private static void settle() {
        // Moves the main looper clock 50 ms on and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s of real time, sleeping 10 ms and idling the main looper each round,
        // so work posted back from other threads can finish.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
