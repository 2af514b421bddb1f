/*
 * Drives the slideshow screens end to end under Robolectric. The flow runs from arranging the
 * three picked photos, through the preview that plays theme frames, to saving an MP4, along with
 * theme, duration, overlay, sticker, text, music and add-photo changes and the progress screen's
 * start and failure paths. Services are never started by the framework here: lastService drains
 * the app's queue of requested service starts, and runService replays the newest one on a worker
 * thread. waitFor mixes real sleeps with main-looper idling so work posted from those threads
 * reaches the screens. All state passes through the Pex_GlobalClass singleton (selected images,
 * frame duration, videoImages, music), so each test's steps must run in the order written. probe
 * checks the written videos with an external ffprobe.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import mirivex.animationeffect.loveeffect.photoanimation.pec_music.Pex_audiotab_activy;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.GalleryTest;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.Pex_GalleryActivy;
import mirivex.animationeffect.loveeffect.photoanimation.service.PexCreateVideoService;
import mirivex.animationeffect.loveeffect.photoanimation.service.PexImageCreatorService;
import utils.OutputPaths;
import utils.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    /**
     * The application singleton, shared by every screen and service a test opens; setUp resets its
     * frame duration before each test.
     */
    Pex_GlobalClass app;
    /**
     * The gallery screen left after three photos were picked; its next started activity is the
     * arrange screen, and its back press returns to the option screen.
     */
    Pex_GalleryActivy gallery;

    @Before
    public void setUp() throws Exception {
        // MediaPlayer is a shadow: every track lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Every paused AsyncTask then runs its background work on the calling thread, so a task
        // has finished by the time the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs after both shadow settings, so the picking already uses the 3 s media length and
        // the inline executor.
        gallery = GalleryTest.pickThree();
        app = Pex_GlobalClass.getInstance();
        // The shortest time per photo the duration list offers.
        app.setFrameDuration(1f);
    }

    /**
     * Advances the paused main looper's clock by ms and runs everything due by then; idle(0) runs
     * only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls against a 60 s wall-clock budget, failing with "timed out" once it is spent. An
     * already-true condition returns before any sleep. Each round sleeps 10 ms of real time for
     * worker threads, then runs main-looper work they posted.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(0);
        }
    }

    /**
     * Snapshot of the global selection order, compared before and after a drag or an edit.
     */
    List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ImageData image : app.getSelectedImages()) {
            paths.add(image.imagePath);
        }
        return paths;
    }

    /** The last service start the screens asked for. */
    Intent lastService() {
        Intent last = null;
        // Each getNextStartedService call removes one queued intent, so this both returns the
        // newest start and empties the queue; null means no start since the last drain.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /** Runs the service start as the system does: onHandleIntent on the IntentService's own worker thread. */
    static void runService(Intent intent) throws Exception {
        // create() runs only onCreate, not onStartCommand, which is why onHandleIntent is invoked
        // by hand below.
        PexImageCreatorService service = Robolectric.buildIntentService(PexImageCreatorService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // Waiting through waitFor keeps idling the main looper, so main-thread work the worker
        // posts still runs while the worker is alive.
        waitFor(() -> !worker.isAlive());
    }

    Pex_Preview_Activy openPreview() throws Exception {
        Pex_Preview_Activy preview = Robolectric.buildActivity(Pex_Preview_Activy.class, new Intent(app, Pex_Preview_Activy.class)).setup().get();
        // The theme's track is copied on a thread, then its player starts with the playback.
        waitFor(() -> preview.musicPlayer != null);
        return preview;
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times are both 0 and the meta state is 0; the 50 ms idle after each event
        // lets queued UI work run between steps.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(50);
    }

    @Test
    public void arrangeShowsThePicksReordersByDragReplacesAnEditedOneAndOpensThePreview() throws Exception {
        // Taken before the arrange screen touches the shared list, so the later orders can be
        // expressed as positions of this one.
        List<String> picked = paths();
        Pex_Arrange_Activy arrange = Robolectric.buildActivity(Pex_Arrange_Activy.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        idle(50);
        RecyclerView grid = arrange.recyclerView;
        assertEquals(3, grid.getAdapter().getItemCount());

        // Long-press the first and drag it past the third.
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // y is the vertical centre of the first cell and step its width. With 200-pixel cells, the
        // finger goes down at x 100 and moves to 340 and then 540, so each move lands inside the
        // next cell.
        float y = first.getTop() + first.getHeight() / 2f;
        float step = first.getWidth();
        touch(grid, MotionEvent.ACTION_DOWN, step / 2, y);
        // The long press comes after ACTION_DOWN, on the same cell the drag then moves.
        first.performLongClick();
        touch(grid, MotionEvent.ACTION_MOVE, step * 1.7f, y);
        touch(grid, MotionEvent.ACTION_MOVE, step * 2.7f, y);
        touch(grid, MotionEvent.ACTION_UP, step * 2.7f, y);
        // Dragging item 0 past item 2 turns order [0, 1, 2] into [1, 2, 0].
        assertEquals(List.of(picked.get(1), picked.get(2), picked.get(0)), paths());

        // After the drag, position 1 holds the photo first picked third, which is why the editor
        // is opened with picked.get(2).
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(arrange).getNextStartedActivityForResult();
        assertEquals(picked.get(2), edit.intent.getStringExtra("IMAGE_SOURCE"));
        Pex_ImageEditor_Activy editor = Robolectric.buildActivity(Pex_ImageEditor_Activy.class, edit.intent).setup().get();
        idle(0);
        editor.doneButton.performClick();
        Intent edited = shadowOf(editor).getResultIntent();
        // Feeds the editor's result back as a normal return; only position 1 takes the edited
        // path, the other two keep their places.
        shadowOf(arrange).receiveResult(edit.intent, Activity.RESULT_OK, edited);
        assertEquals(List.of(picked.get(1), edited.getStringExtra("ImgPath"), picked.get(0)), paths());

        arrange.okButton.performClick();
        assertEquals(Pex_Preview_Activy.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewRendersTheThemeTransitionsAndPlaysThemWithSeekBarAndTimes() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        // The preview's own request to build frames for the default theme.
        Intent start = lastService();
        assertEquals("Shine", start.getStringExtra("selected_theme"));
        runService(start);
        assertTrue(PexImageCreatorService.done);
        // Each photo comes in through the theme's transition, 30 frames, the last held 8 more.
        assertEquals(3 * 38, app.videoImages.size());
        // Two levels above a frame file is a folder named after the theme, with three entries, one
        // per photo.
        File frames = new File(app.videoImages.get(0)).getParentFile().getParentFile();
        assertEquals("Shine", frames.getName());
        assertEquals(3, frames.listFiles().length);

        // A tick every 30 ms (1 s per photo) shows the next frame.
        for (int i = 0; i < 100 && preview.playSeekBar.getProgress() < 36; i++) {
            idle(30);
        }
        // Waits for the shown drawable to be a 576-pixel-wide bitmap frame, as the frames are full
        // 576 by 576 images.
        waitFor(() -> preview.previewImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getWidth() == 576);
        assertEquals(36, preview.playSeekBar.getProgress());
        // The bar's second mark is the frames made so far, up to its end (1.2 x 30 frames a photo).
        assertEquals(108, preview.playSeekBar.getSecondaryProgress());
        assertEquals("00:01", preview.timeLabel.getText().toString());
        // As in the two-seconds test: 3 photos at 1 s plus 3 s gives 00:06.
        assertEquals("00:06", preview.endTimeLabel.getText().toString());
        // The tap toggles playback off.
        preview.findViewById(R.id.video_clicker).performClick();
        assertTrue(preview.playbackController.isPaused());
        // The seek is wrapped in start and stop tracking calls as a finger drag would be. At 36
        // frames a second, progress 75 is about 2.08 s, shown as 00:02.
        preview.onStartTrackingTouch(preview.playSeekBar);
        preview.playSeekBar.setProgress(75);
        preview.onStopTrackingTouch(preview.playSeekBar);
        assertEquals("00:02", preview.timeLabel.getText().toString());
    }

    static String probe(File video, String entries) throws Exception {
        // The "csv=p=0" form prints bare values, comma-separated, one line per stream or section;
        // "-v error" keeps warnings out of the output.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", video.getPath()).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // The whole output is read before waitFor, so a full pipe cannot stall the process.
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        // A nonzero exit, such as an unreadable file, fails the test here.
        assertEquals(0, p.waitFor());
        return out.toString();
    }

    @Test
    public void saveJoinsFramesOverlayAndMusicIntoAnMp4ThatThePlayerAndTheCreatedVideosListShow() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        // Builds the frames the save will join.
        runService(lastService());
        // The preview read the theme track's length (3 s) as it copied it: the service needs no
        // metadata for it.

        // A frame an earlier, longer video left in the join folder stays out of this one.
        File joinFolder = new File(StoragePaths.baseDir, "new_temp");
        // mkdirs makes the folder exist before the planted frame is copied in; the 3-second
        // duration checked below shows img91 was left out.
        joinFolder.mkdirs();
        Files.copy(new File(app.videoImages.get(0)).toPath(), new File(joinFolder, "img91.jpg").toPath());
        preview.saveButton.performClick();
        // Saving closes the preview, and its started intent opens the progress screen.
        assertTrue(preview.isFinishing());
        Pex_Progress_Activy progress = Robolectric.buildActivity(Pex_Progress_Activy.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        // This time the newest start is the making pass the progress screen asked for.
        runService(lastService());
        // The render thread posts the player's start to the main thread, then closes this screen.
        waitFor(() -> progress.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        // subtitleView is static, so it can still be read after the progress screen has finished.
        assertTrue(Pex_Progress_Activy.subtitleView.getText().toString().matches("Creating Your Video \\(\\d+%\\)\\.\\.\\."));

        Intent play = shadowOf(app).getNextStartedActivity();
        File video = new File(play.getStringExtra("filepath"));
        assertEquals(OutputPaths.getVideoDir(), video.getParent());
        // Name is LoveAnimation, 8 digits, an underscore, 6 digits and .mp4.
        assertTrue(video.getName().matches("LoveAnimation\\d{8}_\\d{6}\\.mp4"));
        // One h264 stream at 576 by 576 and 30 fps, and one aac stream, for which ffprobe prints a
        // 0/0 frame rate.
        assertEquals("h264,576,576,30/1\naac,0/0\n", probe(video, "stream=codec_name,width,height,r_frame_rate"));
        // 3 photos at 1 s each, within 0.1 s.
        assertEquals(3.0, Double.parseDouble(probe(video, "format=duration").trim()), 0.1);

        Pex_VideoView_Activy player = Robolectric.buildActivity(Pex_VideoView_Activy.class, play).setup().get();
        assertEquals(video.getPath(), player.filepath);
        // The creations list must show exactly this one video by file name.
        Pex_Creation_Activy list = CreationsTest.open();
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        assertEquals(video.getName(), CreationsTest.text(CreationsTest.row(list, 0), R.id.tv_filename));
    }

    /** Lays a list out wide enough for all its items and returns item {@code position}. */
    static View item(RecyclerView list, int position) {
        // Without an explicit measure and layout, the list binds no view holders and
        // findViewHolderForAdapterPosition returns null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anotherThemeOrOtherSecondsPerPhotoMakeAndPlayTheFramesAgain() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        preview.styleButtonLayout.performClick();
        // Theme list item 1 is SPD_Circle.
        item(preview.themeRecycler, 1).findViewById(R.id.clickableView).performClick();
        assertEquals("SPD_Circle", app.getCurrentTheme());
        // The slideshow starts again a second later, and its music and playback 5 s after that.
        idle(6500);
        waitFor(() -> !preview.playbackController.isPaused());
        preview.durationLayout.performClick();
        // Duration list item 2 is 2 s per photo.
        item(preview.durationRecycler, 2).findViewById(R.id.text1_chechk).performClick();
        assertEquals(2f, app.getFrameDuration(), 0f);
        // The one-second delay before the slideshow is built again.
        idle(1000);
        Intent start = lastService();
        assertEquals("SPD_Circle", start.getStringExtra("selected_theme"));
        runService(start);
        // Still 38 frames per photo: the count does not depend on seconds per photo.
        assertEquals(3 * 38, app.videoImages.size());
        assertEquals("SPD_Circle", new File(app.videoImages.get(0)).getParentFile().getParentFile().getName());

        // Covers the 5 s delay before music and playback resume.
        idle(5500);
        waitFor(() -> !preview.playbackController.isPaused());
        // Ticks are 60 ms, twice the 1 s case, since each photo now lasts twice as long; still
        // capped at 100 ticks.
        for (int i = 0; i < 100 && preview.playSeekBar.getProgress() < 18; i++) {
            idle(60);
        }
        // 18 of 35 frames a photo at 2 s a photo; 3 photos at 2 s, plus 3 s.
        assertEquals(18, preview.playSeekBar.getProgress());
        assertEquals("00:01", preview.timeLabel.getText().toString());
        assertEquals("00:09", preview.endTimeLabel.getText().toString());
    }

    @Test
    public void aBorderStickersTextAndMusicChangeWhatPlays() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        // Every frame of the theme overlay plays, the last one (d4, a dot in the last corner) included.
        java.util.Set<Integer> corners = new java.util.HashSet<>();
        // Samples the overlay 30 times, 10 ms apart. Each sample becomes a 4-bit mask: 1 for
        // (10,10), 2 for (35,10), 4 for (35,35) and 8 for (10,35), each set when that pixel is not
        // transparent. Four distinct masks means four different overlay frames were shown.
        for (int t = 0; t < 300; t += 10) {
            idle(10);
            android.graphics.Bitmap shown = ((BitmapDrawable) preview.overlayEffectView.getDrawable()).getBitmap();
            corners.add((shown.getPixel(10, 10) != 0 ? 1 : 0) | (shown.getPixel(35, 10) != 0 ? 2 : 0)
                    | (shown.getPixel(35, 35) != 0 ? 4 : 0) | (shown.getPixel(10, 35) != 0 ? 8 : 0));
        }
        assertEquals(4, corners.size());
        preview.frameButtonLayout.performClick();
        // Frame item 1 puts a 576-wide frame over the preview; item 0 removes it, leaving a
        // BitmapDrawable whose bitmap is null.
        item(preview.effectRecycler, 1).findViewById(R.id.imageView).performClick();
        assertEquals(576, ((BitmapDrawable) preview.frameOverlay.getDrawable()).getBitmap().getWidth());
        item(preview.effectRecycler, 0).findViewById(R.id.imageView).performClick();
        assertNull(((BitmapDrawable) preview.frameOverlay.getDrawable()).getBitmap());

        preview.stickerIcon.performClick();
        // Picking sticker 0 adds one view to the sticker container.
        preview.stickerGrid.performItemClick(null, 0, 0);
        assertEquals(1, preview.stickerContainer.getChildCount());
        preview.textButtonLayout.performClick();
        ShadowActivity.IntentForResult text = shadowOf(preview).getNextStartedActivityForResult();
        Pex_Textnew_Activy writer = Robolectric.buildActivity(Pex_Textnew_Activy.class, text.intent).setup().get();
        writer.textInput.setText("Love");
        writer.findViewById(R.id.btn_done).performClick();
        // The writer's result code is passed on with no data intent; the text sticker is added as
        // the container's second child.
        shadowOf(preview).receiveResult(text.intent, shadowOf(writer).getResultCode(), null);
        assertEquals(2, preview.stickerContainer.getChildCount());
        assertSame(preview.textStickerView, preview.stickerContainer.getChildAt(1));

        preview.musicButtonLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Pex_audiotab_activy.class.getName(), pick.intent.getComponent().getClassName());
        // Left without a track, the picker answers result=false: the theme's track stays.
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", false));
        assertFalse(app.musicSelected);
        preview.musicButtonLayout.performClick();
        pick = shadowOf(preview).getNextStartedActivityForResult();
        // The picker's cutter leaves the chosen part as the app's music and answers result=true.
        MusicData song = new MusicData();
        // Set straight on the app, standing in for what the picker's cutter leaves.
        song.track_data = new File(StoragePaths.musicDir, "song.mp3").getPath();
        app.setMusicData(song);
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertTrue(app.musicSelected);
        // The player now reads the chosen file.
        assertEquals(DataSource.toDataSource(preview, Uri.fromFile(new File(song.track_data))),
                shadowOf(preview.musicPlayer).getDataSource());

        // Back to the select-option screen: the next slideshow has its theme's track again.
        preview.onBackPressed();
        gallery.onBackPressed();
        GalleryTest.pickThree();
        openPreview();
        assertEquals("temp", app.getMusicData().track_Title);
    }

    @Test
    public void addPhotoGoesToTheGalleryAndBackAndMakesTheFramesAgain() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        runService(lastService());
        preview.addPhotoLayout.performClick();
        // editMode stays on until the gallery's result comes back.
        assertTrue(app.editMode);
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(4444, pick.requestCode);
        Pex_GalleryActivy again = Robolectric.buildActivity(Pex_GalleryActivy.class, pick.intent).setup().get();
        idle(0);
        // The reopened gallery already counts the three current photos.
        assertEquals("(3)", again.countText.getText().toString());
        // getView builds row 0 and taps it, adding a fourth photo.
        again.photoGrid.getAdapter().getView(0, null, again.photoGrid).performClick();
        again.nextText.performClick();
        waitFor(again::isFinishing);
        // Forwards whatever result and data the finished gallery set.
        shadowOf(preview).receiveResult(pick.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());

        assertFalse(app.editMode);
        assertEquals(4, app.getSelectedImages().size());
        assertTrue(new File(app.getSelectedImages().get(3).imagePath).isFile());
        assertEquals("Shine", lastService().getStringExtra("selected_theme"));
        // The new frame build begins from an empty list, with the frames of the old three photos
        // dropped.
        assertTrue(app.videoImages.isEmpty());
        // Right after the restart the bar's max is 90.
        assertEquals(90, preview.playSeekBar.getMax());
    }

    @Test
    public void theProgressScreenStartsOneMakingPassAndClosesWhenThePreviewLeftNoFrame() throws Exception {
        // Stands in for the frame the preview leaves when it saves.
        Pex_Preview_Activy.lastFrameBitmap = Bitmap.createBitmap(576, 576, Bitmap.Config.ARGB_8888);
        ActivityController<Pex_Progress_Activy> progress = Robolectric.buildActivity(Pex_Progress_Activy.class).setup();
        // Opening the progress screen starts exactly one making pass, drained here.
        assertNotNull(lastService());
        // Turned while the video is made: the new screen starts no second making pass.
        progress.recreate();
        assertNull(lastService());
        assertFalse(progress.get().isFinishing());

        // Restored in a new process, the preview's frame is gone: nothing to make the video from.
        Pex_Preview_Activy.lastFrameBitmap = null;
        Pex_Progress_Activy restored = Robolectric.buildActivity(Pex_Progress_Activy.class).setup().get();
        // With no frame the screen closes itself, starts no service and clears the making flag.
        assertTrue(restored.isFinishing());
        assertNull(lastService());
        assertFalse(Pex_GlobalClass.isMakingVideo);
    }

    @Test
    public void theMusicPlayerIsReleasedWhenReplacedAndNothingRestartsAfterThePreviewEnds() throws Exception {
        // The controller is kept so the preview can be taken through pause, stop and destroy
        // later.
        ActivityController<Pex_Preview_Activy> controller = Robolectric.buildActivity(Pex_Preview_Activy.class, new Intent(app, Pex_Preview_Activy.class)).setup();
        Pex_Preview_Activy preview = controller.get();
        waitFor(() -> preview.musicPlayer != null);
        MediaPlayer first = preview.musicPlayer;
        preview.musicButtonLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", false));
        // Replacing the player releases the old one, whose state is then END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = preview.musicPlayer;
        // Left just after picking a theme: its restart, due a second later, and its music stay off.
        preview.styleButtonLayout.performClick();
        item(preview.themeRecycler, 1).findViewById(R.id.clickableView).performClick();
        preview.onBackPressed();
        // The back press alone does not destroy the activity, so the lifecycle is finished by
        // hand.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // 7 s outlasts both the one-second restart and the later 5 s music start, yet no player is
        // made.
        idle(7000);
        assertNull(preview.musicPlayer);
    }

    /** Saves the slideshow: opens the progress screen and starts the making pass. */
    Pex_Progress_Activy save(Pex_Preview_Activy preview) {
        // The preview's started intent opens the progress screen, whose setup starts the making
        // pass.
        preview.saveButton.performClick();
        return Robolectric.buildActivity(Pex_Progress_Activy.class, shadowOf(preview).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void saveWithASpaceInTheMusicPathAndADecimalCommaLocale() throws Exception {
        // 4 s per photo makes the frame rate a fraction, 7.5.
        app.setFrameDuration(4f);
        Pex_Preview_Activy preview = openPreview();
        runService(lastService());
        // The space in the file name is the case under test.
        File song = new File(StoragePaths.musicDir, "my song.mp3");
        Files.copy(new File(app.getMusicData().track_data).toPath(), song.toPath());
        app.getMusicData().track_data = song.getPath();
        // 3030 ms is set by hand, as the copied file's length is not read again.
        app.getMusicData().track_duration = 3030;
        Pex_Progress_Activy progress = save(preview);
        runService(lastService());
        waitFor(() -> progress.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        // 90 frames over 3 photos at 4 s: 7.5 frames a second.
        File video = new File(shadowOf(app).getNextStartedActivity().getStringExtra("filepath"));
        // ffprobe reports 7.5 fps as 15/2.
        assertEquals("h264,15/2\naac,0/0\n", probe(video, "stream=codec_name,r_frame_rate"));
        // 3 photos at 4 s gives 12 s, within 0.2 s.
        assertEquals(12.0, Double.parseDouble(probe(video, "format=duration").trim()), 0.2);
    }

    @Test
    public void aFailedEncodeEndsTheMakingAndTellsTheProgressScreen() throws Exception {
        Pex_Preview_Activy preview = openPreview();
        runService(lastService());
        app.getMusicData().track_duration = 3030;
        save(preview);
        // The background picture the progress screen wrote is gone, so the final encode fails.
        new File(StoragePaths.baseDir, "bitmap_temp.png").delete();
        Intent start = lastService();
        // Unlike runService, this does not wait for the thread; the test waits for the failure
        // text instead.
        PexImageCreatorService service = Robolectric.buildIntentService(PexImageCreatorService.class, start).create().get();
        new Thread(() -> service.onHandleIntent(start)).start();
        waitFor(() -> Pex_Progress_Activy.subtitleView.getText().toString().equals("Creating Your Video failed"));
        assertFalse(Pex_GlobalClass.isMakingVideo);
        // The service stops itself even when the encode fails.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void createVideoServiceListsItsOwnFramesAndTheTrackList() throws Exception {
        openPreview();
        runService(lastService());
        // Changed after the frames exist, so only the video pass sees 4 s per photo.
        app.setFrameDuration(4f);
        app.getMusicData().track_duration = 3030;
        File joinFolder = new File(StoragePaths.baseDir, "new_temp");
        joinFolder.mkdirs();
        // Same planted leftover frame as in the save test.
        Files.copy(new File(app.videoImages.get(0)).toPath(), new File(joinFolder, "img91.jpg").toPath());
        Intent start = new Intent(app, PexCreateVideoService.class);
        PexCreateVideoService service = Robolectric.buildIntentService(PexCreateVideoService.class, start).create().get();
        // Called on the test thread, so the command is logged before the next line reads it.
        service.onHandleIntent(start);
        // runFfmpeg logs the command, one argument a line; the test runs it.
        List<String> command = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cmd")) {
            command.add(item.msg);
        }
        // 90 frames over 12 s gives 7.5, written with a dot despite the German locale.
        assertEquals(Arrays.asList("-framerate", "7.5"), command.subList(0, 2));
        // Runs the same argument list through mobile-ffmpeg in-process; 0 means success.
        assertEquals(0, FFmpeg.execute(command.toArray(new String[0])));
        assertEquals("h264,15/2\naac,0/0\n", probe(new File(service.outputPath), "stream=codec_name,r_frame_rate"));
    }
}
