/*
 * Drives the saved-videos screen Pex_Creation_Activy and its player Pex_VideoViewCreation under
 * Robolectric. A real one-second MP4 is made once with ffmpeg, and each test copies it into the
 * OutputPaths video folder with set modification times, so the listing order is known. AsyncTasks
 * run inline unless a test swaps the executor. open() builds the screen and drains the main
 * looper, and row() forces a layout so rows can be clicked. The tests cover listing, playing, an
 * interstitial before playback, delete confirmation, sharing to a chooser or one app, and leaving
 * mid-load.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.potyvideo.library.AndExoPlayerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import utils.OutputPaths;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * The content URI that ScannerShadow reports for every scan; shared() expects it as the shared
     * stream.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");
    static File sample;
    File dir, older, newer;

    /** The media scanner as a device runs it: it calls back with the file's content URI. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Reports only paths[0], and does so at once on the calling thread, so the share flow
            // continues without waiting.
            if (callback != null) {
                callback.onScanCompleted(paths[0], SCANNED);
            }
        }
    }

    @BeforeClass
    public static void makeVideo() throws Exception {
        sample = File.createTempFile("sample", ".mp4");
        // Needs an ffmpeg executable on the PATH, which writes a one-second 64x64 red clip; a
        // non-zero exit status fails the class setup.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=64x64:d=1", "-pix_fmt", "yuv420p", sample.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's work on the calling thread, so the list is loaded by the time
        // open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(OutputPaths.getVideoDir());
        // mkdirs returns false when the folder already exists, so this also asserts that each test
        // starts without it.
        assertTrue(dir.mkdirs());
        older = copy("older.mp4", 1_600_000_000_000L);
        newer = copy("newer.mp4", 1_700_000_000_000L);
        // notes.txt gets the newest time, yet the screen lists two rows, so non-video files must
        // be filtered out rather than sorted in.
        copy("notes.txt", 1_800_000_000_000L);
    }

    File copy(String name, long modified) throws Exception {
        File f = new File(dir, name);
        Files.copy(sample.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(f.setLastModified(modified));
        return f;
    }

    static Pex_Creation_Activy open() {
        Pex_Creation_Activy a = Robolectric.buildActivity(Pex_Creation_Activy.class).setup().get();
        // Runs what the screen posted to the main looper, such as the adapter update and the
        // closing of its loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Lays the list out and returns row i. */
    static View row(Pex_Creation_Activy a, int i) {
        RecyclerView list = a.recyclerView;
        // Exact 480x4000 specs lay out every row of these short lists at once; getChildAt(i)
        // matches row i only while nothing has scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheVideosNewestFirstWithNameDateAndSize() {
        Pex_Creation_Activy a = open();
        // The latest dialog is the loading one, and it must be closed once the list is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, a.recyclerView.getAdapter().getItemCount());
        View first = row(a, 0);
        assertEquals("newer.mp4", text(first, R.id.tv_filename));
        // The expected date is formatted from newer's set time with the pattern the row must use.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm").format(new Date(newer.lastModified())),
                text(first, R.id.textdate));
        assertEquals(Formatter.formatShortFileSize(a, newer.length()), text(first, R.id.textsize));
        assertEquals("older.mp4", text(row(a, 1), R.id.tv_filename));
    }

    @Test
    public void aMissingFolderListsNothing() {
        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(dir.delete());
        assertEquals(0, open().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tappingAVideoPlaysItAndBackFinishes() {
        Pex_Creation_Activy a = open();
        // Rows are newest first, so row 0 is newer.mp4.
        row(a, 0).findViewById(R.id.colageimage).performClick();
        // No interstitial is loaded: the player opens at once, and the ad pause starts.
        assertEquals("false", Pex_GlobalClass.getInstance().getAdFlag());
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Pex_VideoViewCreation.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer.getPath(), intent.getStringExtra("filepath"));

        Pex_VideoViewCreation player = Robolectric.buildActivity(Pex_VideoViewCreation.class, intent).setup().get();
        // The player view's first child is the VideoView the shadow tracks, so its path and START
        // state show that playback began.
        VideoView video = (VideoView) ((AndExoPlayerView) player.findViewById(R.id.ae_videoplayer)).getChildAt(0);
        assertEquals(newer.getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
    }

    /**
     * Stands in for a loaded ad. It records the callback and the activity instead of showing
     * anything, so the test can fire the dismissal itself.
     */
    static class FakeInterstitial extends InterstitialAd {
        FullScreenContentCallback callback;
        Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }

    @Test
    public void aLoadedInterstitialShowsFirstAndThePlayerOpensWhenItCloses() {
        Pex_Creation_Activy a = open();
        FakeInterstitial ad = new FakeInterstitial();
        a.app.interstitialAd = ad;
        row(a, 0).findViewById(R.id.colageimage).performClick();
        assertEquals(a, ad.shownOn);
        // Nothing is started while the ad is up; the player waits for the dismissal callback.
        assertNull(shadowOf(a).getNextStartedActivity());
        ad.callback.onAdDismissedFullScreenContent();
        // The dismissed ad is dropped from the app object before the player is started.
        assertNull(a.app.interstitialAd);
        assertEquals(newer.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("filepath"));

        // Within the pause after an ad, the next tap opens the video with no ad.
        a.app.interstitialAd = ad;
        ad.shownOn = null;
        row(a, 1).findViewById(R.id.colageimage).performClick();
        assertNull(ad.shownOn);
        assertEquals(older.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("filepath"));
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRow() {
        Pex_Creation_Activy a = open();
        row(a, 0).findViewById(R.id.ivDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Txt_No).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(newer.exists());
        // "No" closes the dialog and keeps both the file and its row.
        assertEquals(2, a.recyclerView.getAdapter().getItemCount());

        row(a, 0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Txt_Yes).performClick();
        assertFalse(newer.exists());
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
        assertEquals("older.mp4", text(row(a, 0), R.id.tv_filename));

        // A file gone already cannot be deleted: its row stays.
        assertTrue(older.delete());
        // older.mp4 was removed behind the screen's back, so the delete fails and the adapter
        // keeps its row.
        row(a, 0).findViewById(R.id.ivDelete).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Txt_Yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, a.recyclerView.getAdapter().getItemCount());
    }

    static Intent shared(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(SCANNED, send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    /**
     * ScannerShadow makes the share flow receive SCANNED as the video's content URI.
     */
    @Test
    @Config(shadows = ScannerShadow.class)
    public void shareOffersTheVideoToAChooserOrToOneApp() {
        Pex_Creation_Activy a = open();
        row(a, 0).findViewById(R.id.ivShare).performClick();
        assertNull(shared(a).getPackage());

        Intent intent = new Intent(a, Pex_VideoViewCreation.class).putExtra("filepath", newer.getPath());
        Pex_VideoViewCreation player = Robolectric.buildActivity(Pex_VideoViewCreation.class, intent).setup().get();
        // Buttons and apps pair by index. The first three target one app's package; the last two
        // leave it null and so reach the chooser unrestricted.
        int[] buttons = {R.id.imageWp, R.id.imageFb, R.id.imageInsta, R.id.imageSharel, R.id.iv_share};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null, null};
        for (int i = 0; i < buttons.length; i++) {
            player.findViewById(buttons[i]).performClick();
            assertEquals(apps[i], shared(player).getPackage());
        }
    }

    @Test
    public void leavingWhileTheListLoadsClosesItsDialogAndDropsTheList() {
        List<Runnable> held = new ArrayList<>();
        // Queues the load task instead of running it, so the screen is destroyed while it is still
        // loading.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<Pex_Creation_Activy> screen = Robolectric.buildActivity(Pex_Creation_Activy.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.destroy();
        assertFalse(loading.isShowing());
        // The queued work runs after destroy and must not fill in the list, so the adapter stays
        // null.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().recyclerView.getAdapter());
    }
}
