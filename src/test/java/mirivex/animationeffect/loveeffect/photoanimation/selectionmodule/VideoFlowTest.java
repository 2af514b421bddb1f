/*
 * Runs the video love effect end to end under Robolectric on real media: each test makes a 2 s
 * 160x120 clip with a tone using the ffmpeg command line, and ffprobe output and raw RGB dumps
 * check what the app writes. pickVideo drives the select-option screen's video tile and feeds back
 * the picker's result. fixedPreview builds the preview from that and waits for the background step
 * that makes the clip a 400x400 square. prepared plays the part of the VideoView's onPrepared, and
 * save taps Save and waits for the render. Permissions, StickerRegistry and
 * Pex_VideoPreviewActivy.mainPlayer are static, so makeVideo grants and resets them before each
 * test.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_Textnew_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_ThemeList_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_VideoView_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import utils.OutputPaths;
import utils.StickerRegistry;
import utils.StoragePaths;

/** The video love effect from the select-option screen to the player, on a 2 s video made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * A fresh folder per test holds the input clip and any music; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void makeVideo() throws Exception {
        video = tmp.newFile("in.mp4");
        // The lavfi inputs generate a test pattern and a sine tone without any source file;
        // -shortest ends the file with the shorter stream, and yuv420p picks the common 4:2:0
        // pixel format.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=160x120:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-shortest", "-pix_fmt", "yuv420p", video.getPath());
        // Permission is granted by default; the one test that needs it denied denies it itself and
        // grants it back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StickerRegistry.stickers.clear();
        // mainPlayer is static, so a player from an earlier test would otherwise still be set.
        Pex_VideoPreviewActivy.mainPlayer = null;
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout so a failing tool's message is captured.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // The captured output is the failure message, and the exit code must be 0.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** ffprobe's answer, one value a line: e.g. "stream=codec_name,width". */
    private static String probe(String path, String entries) throws Exception {
        // nw=1:nk=1 drops section wrappers and key names, leaving bare values one per line, e.g.
        // "400\n400\n1:1" for width, height and sample aspect ratio.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path);
    }

    /** The first picture of a video or image, as 8-bit RGB, width x height. */
    private static byte[] rgb(String path) throws Exception {
        // Writes only the first frame to stdout as packed rgb24: three bytes per pixel, row after
        // row, with no padding.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        // All output is read before waitFor, so the process cannot stall on a full pipe.
        byte[] b = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return b;
    }

    private static int red(byte[] rgb, int width, int x, int y) {
        // Pixel (x, y) starts at byte (y*width + x)*3, red first; & 255 turns Java's signed byte
        // into 0..255. At width 400, pixel (83, 83) starts at byte 99849.
        return rgb[(y * width + x) * 3] & 255;
    }

    private static int blue(byte[] rgb, int width, int x, int y) {
        // Blue is the pixel's third byte, at offset +2.
        return rgb[(y * width + x) * 3 + 2] & 255;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 6000 times at 10 ms, about a minute, running queued main-looper tasks each
        // round so that work posted back from background threads gets done.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails instead of returning silently.
        assertTrue(done.getAsBoolean());
    }

    /** Select-option: the video tile, the picker's answer; returns the Intent it starts next. */
    private Intent pickVideo() {
        Pex_SelectOptionActivy select = Robolectric.buildActivity(Pex_SelectOptionActivy.class).setup().get();
        select.findViewById(R.id.imageVideoe).performClick();
        // Read from the plain start queue; the same start also sits in the for-result queue, which
        // this helper leaves alone.
        Intent chooser = shadowOf(select).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The length a real decoder would read from the picked file.
        Uri uri = Uri.fromFile(video);
        // The shadow retriever answers only for registered sources, so 2000 ms is registered
        // against the same data source the app queries for this URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // receiveResult routes the answer through the chooser intent, so the activity gets back
        // the request code it used for the video picker.
        shadowOf(select).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(select).getNextStartedActivity();
    }

    @Test
    public void pickedVideoOpensThePreviewWithItsPathAndDuration() {
        // Denied here, then granted again before pickVideo runs.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pex_SelectOptionActivy asking = Robolectric.buildActivity(Pex_SelectOptionActivy.class).setup().get();
        asking.findViewById(R.id.imageVideoe).performClick();
        // Without storage permission the tap only asks for it (request 1); no picker opens.
        assertEquals(1, shadowOf(asking).getLastRequestedPermission().requestCode);
        // The permission request is also in the plain start queue; draining it lets the null check
        // prove that no picker followed.
        shadowOf(asking).getNextStartedActivity();
        assertNull(shadowOf(asking).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent preview = pickVideo();
        assertEquals(Pex_VideoPreviewActivy.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("path"));
        // The duration arrives as a long in milliseconds, matching the registered "2000".
        assertEquals(2000L, preview.getLongExtra("duration", 0));
    }

    /** The preview as select-option starts it, once the fix step has built the editor. */
    private Pex_VideoPreviewActivy fixedPreview() throws Exception {
        // Built from the intent the real select-option flow produced, not a hand-made one.
        Pex_VideoPreviewActivy vp = Robolectric.buildActivity(Pex_VideoPreviewActivy.class, pickVideo()).setup().get();
        // Right after setup the progress dialog is up, before the background conversion ends.
        assertTrue(vp.fixingDialog.isShowing());
        // videoView stays null until the conversion has finished and the editor is built, so a
        // non-null value marks completion.
        waitFor(() -> vp.videoView != null);
        return vp;
    }

    /** What the system does once the VideoView has opened the fixed video (2 s): its onPrepared. */
    private MediaPlayer prepared(Pex_VideoPreviewActivy vp) throws Exception {
        // ShadowMediaPlayer needs media info for the source before prepare: 2000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(vp.tempVideoPath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Registers the converted file's length with the metadata retriever as well.
        ShadowMediaMetadataRetriever.addMetadata(vp.tempVideoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(vp.tempVideoPath);
        player.prepare();
        // Calls the listener the preview installed on its VideoView, passing the prepared player
        // as the system would.
        shadowOf(vp.videoView).getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Test
    public void fixingMakesTheVideoSquareWithThePercentageThenLoopsIt() throws Exception {
        Pex_VideoPreviewActivy vp = fixedPreview();
        // The progress text holds a whole-number percentage in its final form, whatever value it
        // last reached.
        assertTrue(vp.fixingProgressText.getText().toString().matches("Video Fixing \\( \\d+% \\)...."));
        assertFalse(vp.fixingDialog.isShowing());
        // Only the first 11 characters are compared: width 400, height 400 and a 1:1 sample aspect
        // ratio, ignoring anything probe prints after them.
        assertEquals("400\n400\n1:1", probe(vp.tempVideoPath, "stream=width,height,sample_aspect_ratio").substring(0, 11));
        ShadowVideoView player = shadowOf(vp.videoView);
        assertEquals(vp.tempVideoPath, player.getVideoPath());
        // The converted file is playing, not just loaded.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Looping is set by the preview's onPrepared listener on the player handed to it.
        assertTrue(prepared(vp).isLooping());
    }

    @Test
    public void aVideoFfmpegCannotReadLeavesTheEditorUnbuilt() throws Exception {
        // An empty file, which ffmpeg cannot open.
        File bad = tmp.newFile("bad.mp4");
        // Started directly with the extras select-option would send, without going through the
        // picker.
        Intent intent = new Intent(app, Pex_VideoPreviewActivy.class).putExtra("path", bad.getPath()).putExtra("duration", 2000L);
        Pex_VideoPreviewActivy vp = Robolectric.buildActivity(Pex_VideoPreviewActivy.class, intent).setup().get();
        // The dialog closes even when the conversion fails, and the editor is never built.
        waitFor(() -> !vp.fixingDialog.isShowing());
        assertNull(vp.videoView);
    }

    /** The theme frames the overlay shows over 16 ticks of 25 ms (it plays 20 a second). */
    private static Set<String> shownFrames(Pex_VideoPreviewActivy vp) {
        // A sorted set keeps distinct frame paths, so its size shows how many different frames
        // appeared during the window.
        Set<String> shown = new TreeSet<>();
        // 16 ticks of 25 ms span 400 ms; at 20 frames a second that is 8 frame changes, so all
        // four frames come up twice.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // The overlay's bitmap records the file it was decoded from, which names the theme
            // frame shown.
            shown.add(shadowOf(((BitmapDrawable) vp.overlayImage.getDrawable()).getBitmap()).getCreatedFromPath());
        }
        return shown;
    }

    /** Every theme here holds thumb.png and d1.png..d4.png. */
    private static Set<String> frames(Theme theme) {
        Set<String> frames = new TreeSet<>();
        for (int i = 1; i <= 4; i++) {
            // Each path is the zip directory plus /dN.png, the same form the decoded bitmaps
            // report.
            frames.add(theme.getZip() + "/d" + i + ".png");
        }
        return frames;
    }

    private static void tapBorder(Pex_VideoPreviewActivy vp, int position) {
        // Opens the border list; idling lets the RecyclerView lay out, so that a holder exists for
        // the position.
        vp.findViewById(R.id.ll_frame_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, so the
        // idle above must come first.
        vp.frameEffectList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
    }

    @Test
    public void dressItWithThemesFromTheStripAndTheStoreStickersTextAndABorder() throws Exception {
        Pex_VideoPreviewActivy vp = fixedPreview();
        ViewGroup strip = vp.findViewById(R.id.effectLayout);
        // Two built-in themes start in the strip, and the first one plays by default.
        assertEquals(2, strip.getChildCount());
        assertEquals(frames(vp.themes.get(0)), shownFrames(vp));
        // Tapping the second strip item switches the overlay to that theme's frames.
        strip.getChildAt(1).findViewById(R.id.effectItem).performClick();
        assertEquals(frames(vp.themes.get(1)), shownFrames(vp));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        vp.moreThemesButton.performClick();
        // With no active network the store button only shows a toast and nothing starts.
        assertEquals("Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vp).getNextStartedActivity());
        shadowOf(network).setActiveNetworkInfo(online);
        // The store installs a theme as <theme dir>/<zip name>/ and answers with the zip name.
        vp.moreThemesButton.performClick();
        ShadowActivity.IntentForResult store = shadowOf(vp).getNextStartedActivityForResult();
        assertEquals(Pex_ThemeList_Activy.class.getName(), store.intent.getComponent().getClassName());
        // The store is started for result with request 100, which brings its answer back to the
        // preview.
        assertEquals(100, store.requestCode);
        // Unpacks a theme into the directory the store would have made, named after the zip.
        new ZipExtractor().extract("stubs/theme-server/theme3.zip", OutputPaths.getThemeDir(app) + "/theme3.zip/", "");
        // The "result" extra carries only the zip name, which is how the preview finds the
        // installed theme.
        shadowOf(vp).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("result", "theme3.zip"));
        // The new theme is added as a third strip item and becomes the selected one.
        assertEquals(3, strip.getChildCount());
        assertEquals("theme3.zip", vp.themes.get(vp.selectedThemeIndex).getName());
        assertEquals(frames(vp.themes.get(vp.selectedThemeIndex)), shownFrames(vp));

        FrameLayout stickers = vp.findViewById(R.id.llContainer);
        vp.findViewById(R.id.ll_ibAddStrickers).performClick();
        assertEquals(View.VISIBLE, vp.stickerPanel.getVisibility());
        // performItemClick at position 2, id 2, adds a sticker without needing a view for the grid
        // item.
        vp.stickerGrid.performItemClick(null, 2, 2);
        assertEquals(1, stickers.getChildCount());
        vp.findViewById(R.id.ll_text_click).performClick();
        Intent text = shadowOf(vp).getNextStartedActivity();
        Pex_Textnew_Activy textScreen = Robolectric.buildActivity(Pex_Textnew_Activy.class, text).setup().get();
        // The text is typed directly and Done pressed; the result code the text screen set is then
        // forwarded with null data.
        textScreen.textInput.setText("love");
        textScreen.findViewById(R.id.btn_done).performClick();
        shadowOf(vp).receiveResult(text, shadowOf(textScreen).getResultCode(), null);
        // The text becomes a second child of the sticker container and a second StickerRegistry
        // entry.
        assertEquals(2, stickers.getChildCount());
        assertEquals(2, StickerRegistry.stickers.size());

        tapBorder(vp, 1);
        // Border 1 loads a bitmap 576 pixels wide, the size save later finds in bitmap_temp.png.
        assertEquals(576, ((BitmapDrawable) vp.frameImageView.getDrawable()).getBitmap().getWidth());
        tapBorder(vp, 0);
        // Border 0 clears the frame: a drawable remains, but it holds no bitmap.
        assertNull(((BitmapDrawable) vp.frameImageView.getDrawable()).getBitmap());

        // The text screen paused playback: a tap resumes, another pauses.
        assertTrue(vp.playbackController.isPaused());
        // One tap on the preview resumes the video.
        vp.effectPreviewLayout.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(vp.videoView).getCurrentVideoState());
        // While the video plays, all four frames appear within 400 ms.
        assertEquals(4, shownFrames(vp).size());
        vp.effectPreviewLayout.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(vp.videoView).getCurrentVideoState());
        // While paused, the overlay stays on a single frame and the play button shows.
        assertEquals(1, shownFrames(vp).size());
        assertEquals(View.VISIBLE, vp.playPauseButton.getVisibility());
    }

    /** Taps Save, waits for the render and opens the player the way the app does; returns the video's path. */
    private String save(Pex_VideoPreviewActivy vp) throws Exception {
        // Save renders off the main thread and posts the player start back, so the wait polls the
        // looper.
        vp.saveNextButton.performClick();
        waitFor(() -> shadowOf(vp).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the start that peek only looked at.
        Intent started = shadowOf(vp).getNextStartedActivity();
        assertEquals(Pex_VideoView_Activy.class.getName(), started.getComponent().getClassName());
        // The render dialog may still be up when the start appears, so its closing is awaited
        // separately.
        waitFor(() -> !vp.saveProgressDialog.isShowing());
        assertTrue(vp.saveProgressText.getText().toString().matches("Rendering Video \\(\\d+%\\)..."));
        String out = started.getStringExtra("filepath");
        // The output lands in the app's video directory.
        assertEquals(new File(OutputPaths.getVideoDir()), new File(out).getParentFile());
        // The player reads the path from the "filepath" extra.
        assertEquals(out, Robolectric.buildActivity(Pex_VideoView_Activy.class, started).setup().get().filepath);
        // The .lastvideos working folder is left empty after the render.
        assertEquals(0, new File(StoragePaths.baseDir, ".lastvideos").list().length);
        // The border image is written as a 576x576 PNG for the render.
        assertEquals("576\n576", probe(new File(StoragePaths.baseDir, "bitmap_temp.png").getPath(), "stream=width,height"));
        return out;
    }

    /** The first output picture shows frame d1 of the previewed theme (top-left, pink or purple). */
    private static void assertShowsFramesOf(Theme theme, String out) throws Exception {
        // d1.png is read at width 48 and the output at 400, the widths the pixel offsets below
        // assume.
        byte[] frame = rgb(theme.getZip() + "/d1.png");
        byte[] shown = rgb(out);
        // Pixel (10, 10) of the frame lands near (83, 83) of the 400x400 output, since 10*400/48 ≈
        // 83; the same channel must dominate, and red must agree within 40.
        assertEquals(red(frame, 48, 10, 10) > blue(frame, 48, 10, 10), red(shown, 400, 83, 83) > blue(shown, 400, 83, 83));
        assertTrue(Math.abs(red(frame, 48, 10, 10) - red(shown, 400, 83, 83)) < 40);
    }

    @Test
    public void saveWithoutMusicLaysThePreviewedThemeOverTheFixedVideo() throws Exception {
        Pex_VideoPreviewActivy vp = fixedPreview();
        // Runs the onPrepared path first, as playback would before a user saves.
        prepared(vp);
        tapBorder(vp, 1);
        String out = save(vp);
        // The first 20 characters cover h264 video, 400x400, aac audio and a 2.0 s duration.
        assertEquals("h264\n400\n400\naac\n2.0", probe(out, "stream=codec_name,width,height:format=duration").substring(0, 20));
        assertShowsFramesOf(vp.themes.get(0), out);
    }

    @Test
    public void saveWithTheAppsMusicConvertsAndMixesItThenOverlays() throws Exception {
        File ogg = new File(tmp.getRoot(), "music.ogg");
        // A 3 s stereo 880 Hz tone, longer than the video, so the mix has to cut it.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=880:d=3", "-ac", "2", ogg.getPath());
        // The music as the audio screens leave it for the next video.
        MusicData music = new MusicData();
        music.track_data = ogg.getPath();
        // The music is handed over through the global singleton, where the audio screens leave it.
        Pex_GlobalClass.getInstance().setMusicData(music);

        Pex_VideoPreviewActivy vp = fixedPreview();
        prepared(vp);
        String out = save(vp);
        // Save converts the ogg to an mp3 beside it and rewrites track_data to the new path.
        assertEquals(new File(tmp.getRoot(), "music.mp3").getPath(), music.track_data);
        assertEquals("mp3", probe(music.track_data, "stream=codec_name"));
        // The stereo music, cut to the video's 2 s, replaces the video's mono sound.
        assertEquals("h264\n400\n400\naac\n2\n2.0", probe(out, "stream=codec_name,width,height,channels:format=duration").substring(0, 22));
        assertShowsFramesOf(vp.themes.get(0), out);
        // Away from the theme frame the picture is the fixed square video's, not the picked one stretched.
        byte[] fixed = rgb(vp.tempVideoPath);
        byte[] shown = rgb(out);
        long diff = 0;
        // Samples every fourth pixel of the lower-right block, 220..396 on both axes: 45 x 45 =
        // 2025 samples, hence the divisor for the mean.
        for (int y = 220; y < 400; y += 4) {
            for (int x = 220; x < 400; x += 4) {
                diff += Math.abs(red(fixed, 400, x, y) - red(shown, 400, x, y));
            }
        }
        // A mean red difference under 12 allows for encoding loss but not for a differently scaled
        // picture.
        assertTrue("mean red difference " + diff / 2025, diff / 2025 < 12);
    }

    @Test
    public void aVideoWithNoDurationInItsMetadataStillOpensAndIsFixed() throws Exception {
        Pex_SelectOptionActivy select = Robolectric.buildActivity(Pex_SelectOptionActivy.class).setup().get();
        // Calls onActivityResult with the video request code 444 directly; no duration is
        // registered for this file, so metadata holds none.
        select.onActivityResult(444, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent preview = shadowOf(select).getNextStartedActivity();
        // The missing duration becomes 0, not the -1 fallback, so the extra is present.
        assertEquals(0L, preview.getLongExtra("duration", -1));
        Pex_VideoPreviewActivy vp = Robolectric.buildActivity(Pex_VideoPreviewActivy.class, preview).setup().get();
        // The conversion still completes with a zero duration.
        waitFor(() -> vp.videoView != null);
    }
}
