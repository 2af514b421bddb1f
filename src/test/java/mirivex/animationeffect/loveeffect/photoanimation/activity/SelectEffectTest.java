/*
 * Drives the single-photo love-effect flow under Robolectric, from picking and cropping to
 * editing, the effect screen, the render and the player. MediaPlayer is shadowed with a fixed 3030
 * ms length, and the static StickerRegistry is cleared before each test. openEffect polls until
 * the effect screen has built its media player. frame and seen read theme frames by sampling the
 * overlay bitmap as the main-looper clock advances. The render tests call the real ffmpeg and
 * ffprobe through run() and inspect files the activity writes under StoragePaths.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.Util.SquareRelativeLayout;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.Pex_SelectOptionActivy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import utils.StickerRegistry;
import utils.StoragePaths;

/** The one-photo love effect: select-option → crop → editor → effect screen → render → player. */
@RunWith(RobolectricTestRunner.class)
public class SelectEffectTest {

    /**
     * Fill colour for every test photo, so that a pixel read back from the footage view can be
     * compared with it.
     */
    private static final int PHOTO = 0xFF4CAF50;
    /**
     * Music data, the selected-image list and reload flags are shared through this application
     * object, and the assertions read them from here.
     */
    private final Pex_GlobalClass app = (Pex_GlobalClass) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // MediaPlayer is a shadow: every source (the theme's raw track, picked music) lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3030, 0));
        // The registry is static; without clearing it, a later test's expected count of 2 would
        // include stickers from earlier tests.
        StickerRegistry.stickers.clear();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is set to PHOTO, so any pixel of the saved image compares equal to it.
        bitmap.eraseColor(PHOTO);
        // The size is part of the name so photos of different sizes don't overwrite each other.
        File file = new File(app.getCacheDir(), "photo" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the decoded pixels keep the
            // exact fill.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the effect screen with the intent the select-option screen builds, and waits for its music. */
    private Pex_SelectEffect_Activy openEffect(Intent intent) throws Exception {
        Pex_SelectEffect_Activy effect = Robolectric.buildActivity(Pex_SelectEffect_Activy.class, intent).setup().get();
        // The media player is created by background work. Each round sleeps 50 ms to let that work
        // run, then idles the main looper to deliver what it posted. After 600 rounds, about 30 s,
        // the method returns even if mediaPlayer is still null.
        for (int i = 0; i < 600 && effect.mediaPlayer == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return effect;
    }

    private Pex_SelectEffect_Activy openEffect(File photo) throws Exception {
        return openEffect(new Intent(app, Pex_SelectEffect_Activy.class).putExtra("processedImagePath", photo.getPath()));
    }

    private static Bitmap shown(ImageView view) {
        // This assumes a BitmapDrawable. When it holds no bitmap the result is null, which the
        // border check relies on after the border is cleared.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void onePhotoIsCroppedSquareEditedAndOpensTheEffectScreen() throws Exception {
        // The write permission is granted first so the select-option screen goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Pex_SelectOptionActivy option = Robolectric.buildActivity(Pex_SelectOptionActivy.class).setup().get();
        option.imageSingle.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(445, pick.requestCode);
        // The picker result is a file URI to a 200x120 photo, which starts the crop.
        shadowOf(option).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(200, 120))));

        ShadowActivity.IntentForResult crop = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // UCropActivity really runs on the crop intent, and its result is fed back to the option
        // screen as the system would deliver it.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(option).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap cropped = BitmapFactory.decodeFile(new File(option.getCacheDir(), "CropImage.jpg").getPath());
        // A square crop of 200x120 keeps the shorter side, so 120x120.
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());

        ShadowActivity.IntentForResult edit = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(1111, edit.requestCode);
        // AsyncTasks now run inline, so the editor's background load finishes during setup and the
        // idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Pex_ImageEditor_Activy editor = Robolectric.buildActivity(Pex_ImageEditor_Activy.class, edit.intent).setup().get();
        idle();
        editor.doneButton.performClick();
        // The edited path is read from the editor's result before it is returned, so it can be
        // matched with the path the effect screen receives.
        String edited = shadowOf(editor).getResultIntent().getStringExtra("ImgPath");
        shadowOf(option).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Intent open = shadowOf(option).getNextStartedActivity();
        assertEquals(Pex_SelectEffect_Activy.class.getName(), open.getComponent().getClassName());
        assertEquals(edited, open.getStringExtra("processedImagePath"));
        Pex_SelectEffect_Activy effect = openEffect(open);
        assertEquals(120, shown(effect.footageView).getWidth());
        assertEquals(120, shown(effect.footageView).getHeight());
    }

    /** Which quadrant of a 48x48 theme frame holds its shape (d1 top-left, d2 top-right, ...), and its colour. */
    private static String frame(ImageView overlay) {
        Bitmap bitmap = shown(overlay);
        // The probes are the centres of the four quadrants of a 48x48 frame, in the order d1 to
        // d4.
        for (int[] at : new int[][]{{10, 10}, {35, 10}, {35, 35}, {10, 35}}) {
            // A pixel value of 0 is fully transparent, so the first non-zero probe gives the
            // quadrant and its colour, for example "35,10#" followed by the ARGB hex for a shape
            // in the top right.
            if (bitmap.getPixel(at[0], at[1]) != 0) {
                return at[0] + "," + at[1] + "#" + Integer.toHexString(bitmap.getPixel(at[0], at[1]));
            }
        }
        return "none";
    }

    /** The theme frames shown over the next {@code ms} milliseconds. */
    private static Set<String> seen(Pex_SelectEffect_Activy effect, int ms) {
        Set<String> frames = new HashSet<>();
        // Each step advances the main clock 10 ms and samples once. 300 ms is 30 samples; at 20
        // frames a second (50 ms each), that spans six frame changes, enough to see all four
        // frames.
        for (int t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            frames.add(frame(effect.overlayView));
        }
        return frames;
    }

    private static View cell(RecyclerView list, int position) {
        // RecyclerView creates view holders only after measure and layout. The exact 1080x200 size
        // gives the cells room, and a position that wasn't laid out yields null and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView themeItem(Pex_SelectEffect_Activy effect, int index) {
        // Each child of the theme strip holds an effectItem image, whose selected state marks the
        // chosen theme.
        return ((ViewGroup) effect.findViewById(R.id.effectLayout)).getChildAt(index).findViewById(R.id.effectItem);
    }

    @Test
    public void effectScreenPlaysThemesOverThePhotoWithStickersTextBorderAndMusic() throws Exception {
        Pex_SelectEffect_Activy effect = openEffect(photo(200, 200));
        // (100, 100) is the centre of the 200x200 photo, so it must show the fill colour.
        assertEquals(PHOTO, shown(effect.footageView).getPixel(100, 100));
        // Theme 0's frames play over the photo at 20 a second, with the theme's own track.
        assertEquals(effect.themes.get(0).getZip() + "/d1.png", effect.themeFrames.get(0));
        // Kept to compare with the colour of the theme selected later.
        String first = frame(effect.overlayView);
        // Every frame of the theme plays, the last one (d4) included.
        assertEquals(4, seen(effect, 300).size());
        assertTrue(effect.mediaPlayer.isPlaying());
        // The theme's track is set as the app's music data under a name ending in temp.mp3.
        assertTrue(app.getMusicData().track_data.endsWith("temp.mp3"));
        ViewGroup strip = effect.findViewById(R.id.effectLayout);
        assertEquals(2, strip.getChildCount());
        assertTrue(themeItem(effect, 0).isSelected());

        // A tap pauses the frames and the music, another resumes both.
        effect.effectPreviewLayout.performClick();
        // While paused, 20 samples over 200 ms all see the same single frame.
        assertEquals(1, seen(effect, 200).size());
        assertFalse(effect.mediaPlayer.isPlaying());
        effect.effectPreviewLayout.performClick();
        // After resuming, 150 ms spans three 50 ms frames, so at least two differ.
        assertTrue(seen(effect, 150).size() > 1);
        assertTrue(effect.mediaPlayer.isPlaying());

        themeItem(effect, 1).performClick();
        idle();
        assertEquals(1, effect.selectedThemeIndex);
        String other = frame(effect.overlayView);
        // Only the colour after '#' is compared, because two themes can put their first shape in
        // the same quadrant.
        assertNotEquals(first.split("#")[1], other.split("#")[1]);

        // Stickers and text go into the layer the save snapshots; a border fills the square.
        ViewGroup stickers = effect.stickerContainer;
        effect.stickerClickLayout.performClick();
        assertEquals(View.VISIBLE, effect.stickerLayout.getVisibility());
        // Item 0 of the grid adds the first sticker to the container.
        effect.stickerGrid.performItemClick(null, 0, 0);
        assertEquals(1, stickers.getChildCount());
        effect.textClickLayout.performClick();
        ShadowActivity.IntentForResult text = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(5555, text.requestCode);
        // The effect screen reads this static bitmap when the text result arrives, so it must be
        // set before receiveResult; the result intent itself is null.
        Pex_Textnew_Activy.textBitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        shadowOf(effect).receiveResult(text.intent, Activity.RESULT_OK, null);
        assertEquals(2, stickers.getChildCount());
        // Text is registered as a sticker too, so the registry holds both.
        assertEquals(2, StickerRegistry.stickers.size());
        effect.frameClickLayout.performClick();
        assertEquals(View.VISIBLE, effect.frameLayout.getVisibility());
        cell(effect.frameRecyclerView, 2).findViewById(R.id.imageView).performClick();
        // Cell 2 sets a border bitmap as wide as Pex_GlobalClass.videoWidth; cell 0 removes it.
        assertEquals(Pex_GlobalClass.videoWidth, shown(effect.frameImageView).getWidth());
        cell(effect.frameRecyclerView, 0).findViewById(R.id.imageView).performClick();
        assertNull(shown(effect.frameImageView));

        // Music picked in the audio screen (which stores it as the cutter does) replaces the track.
        effect.musicClickLayout.performClick();
        ShadowActivity.IntentForResult music = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(101, music.requestCode);
        // Opening the music screen pauses playback.
        assertFalse(effect.mediaPlayer.isPlaying());
        MusicData picked = new MusicData();
        picked.track_data = new File(StoragePaths.musicDir, "song_cut.mp3").getPath();
        picked.track_duration = 12000;
        // The picked music is stored in the application before the result arrives, since the
        // screen reads the track from there rather than from the intent.
        app.setMusicData(picked);
        shadowOf(effect).receiveResult(music.intent, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertTrue(app.musicSelected);
        // The replaced player's data source is the picked file's path.
        assertEquals(DataSource.toDataSource(picked.track_data), shadowOf(effect.mediaPlayer).getDataSource());
        effect.effectPreviewLayout.performClick();
        assertTrue(effect.mediaPlayer.isPlaying());

        // A theme installed by the store (a folder named after its zip) joins the strip, selected.
        File store = new File("stubs/theme-server/theme4.zip");
        // The stub zip is read from a path relative to the working directory and unpacked into a
        // folder named after the zip, as the store installs it.
        new ZipExtractor().extract(store.getPath(), utils.OutputPaths.getThemeDir(app) + File.separator + "theme4.zip" + File.separator, "");
        effect.moreThemesButton.performClick();
        ShadowActivity.IntentForResult themes = shadowOf(effect).getNextStartedActivityForResult();
        assertEquals(100, themes.requestCode);
        // The result names the installed folder. The strip grows from 2 to 3, the new theme is
        // selected, and its frames replace those in themeFrames.
        shadowOf(effect).receiveResult(themes.intent, Activity.RESULT_OK, new Intent().putExtra("result", "theme4.zip"));
        assertEquals(3, strip.getChildCount());
        int installed = effect.selectedThemeIndex;
        assertEquals("theme4.zip", effect.themes.get(installed).getName());
        assertTrue(effect.themeFrames.get(0).contains("theme4.zip"));
        for (int i = 0; i < 3; i++) {
            assertEquals("theme " + i, i == installed, themeItem(effect, i).isSelected());
        }
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, and all output is read before waitFor, so the process
        // can't stall on a full pipe. On a non-zero exit the output becomes the assertion message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    @Test
    public void saveRendersTenSecondsOfTheSnapshotThemeFramesAndMusicThenOpensThePlayer() throws Exception {
        Pex_SelectEffect_Activy effect = openEffect(photo(200, 200));
        // The metadata read the render asks for the theme track's length (a shadow here).
        ShadowMediaMetadataRetriever.addMetadata(app.getMusicData().track_data, MediaMetadataRetriever.METADATA_KEY_DURATION, "3030");
        effect.saveNextButton.performClick();
        // The snapshot of photo, stickers and border (Robolectric's canvas draws nothing into it).
        Bitmap snapshot = BitmapFactory.decodeFile(new File(StoragePaths.baseDir, "bitmap_temp.png").getPath());
        assertEquals(576, snapshot.getWidth());
        assertEquals(576, snapshot.getHeight());
        assertTrue(effect.saveDialog.isShowing());
        List<String> shown = new ArrayList<>();
        // Up to 1200 rounds of 50 ms, about 60 s, until the activity finishes. Each new status
        // text is recorded once, in the order it first appears.
        for (int i = 0; i < 1200 && !effect.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
            String text = effect.renderStatus.getText().toString();
            if (!shown.contains(text)) {
                shown.add(text);
            }
        }
        assertTrue(effect.isFinishing());
        assertFalse(effect.saveDialog.isShowing());
        // More than two distinct texts must appear, and the last must look like "Rendering Video
        // (97% )...".
        assertTrue(shown.toString(), shown.size() > 2 && shown.get(shown.size() - 1).matches("Rendering Video \\(\\d+% \\)\\.\\.\\."));
        // The music was cut first (the 3 s track stays 3 s; the render loops it).
        assertEquals(3.0, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                new File(StoragePaths.baseDir, "audio.mp3").getPath()).trim()), 0.2);

        Intent player = shadowOf(effect).getNextStartedActivity();
        assertEquals(Pex_VideoView_Activy.class.getName(), player.getComponent().getClassName());
        String video = player.getStringExtra("filepath");
        assertEquals(new File(utils.OutputPaths.getVideoDir()), new File(video).getParentFile());
        // default=nw=1 prints bare key=value lines, so width and height appear on adjacent lines.
        // The regex keeps only the number after "duration=", which must be 10 s within 0.1 even
        // though the track is 3 s.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", video);
        assertTrue(probe, probe.contains("codec_type=audio"));
        assertTrue(probe, probe.contains("width=576\nheight=576"));
        assertEquals(probe, 10.0, Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1")), 0.1);
        File still = new File(app.getCacheDir(), "still.png");
        // ffmpeg writes the first video frame as a PNG, which is read with the JVM's ImageIO
        // rather than Android's decoder.
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-frames:v", "1", still.getPath());
        // Theme 0's first frame (a square in the top-left quarter) lies over the picture.
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(still);
        // (10, 10) lies in d1's top-left shape, scaled up: 10/48 of 576 is 120, so (140, 140) of
        // the video falls inside the same shape.
        int shape = BitmapFactory.decodeFile(effect.themes.get(0).getZip() + "/d1.png").getPixel(10, 10);
        // The shifts 16, 8 and 0 pick red, green and blue. Each must match the theme pixel within
        // 16 at (140, 140), while (430, 430) in the bottom-right quarter stays near 0, because the
        // snapshot beneath is empty.
        for (int shift : new int[]{16, 8, 0}) {
            assertEquals(shape >> shift & 0xFF, picture.getRGB(140, 140) >> shift & 0xFF, 16);
            assertEquals(0, picture.getRGB(430, 430) >> shift & 0xFF, 16);
        }

        Pex_VideoView_Activy view = Robolectric.buildActivity(Pex_VideoView_Activy.class, player).setup().get();
        assertEquals(video, view.filepath);
    }

    @Test
    public void backClearsTheTempFilesAndThePicks() throws Exception {
        Pex_SelectEffect_Activy effect = openEffect(photo(200, 200));
        // A pick as the gallery leaves it: a copy in the temp root, in the picture list and cache.
        File pick = new File(StoragePaths.baseDir, ".SelectedImage/img00.jpg");
        assertTrue(pick.getParentFile().mkdirs() && pick.createNewFile());
        ImageData data = new ImageData();
        data.setImagePath(pick.getPath());
        app.addImage(data);
        Pex_GlobalClass.imageCache.put(pick.getPath(), shown(effect.footageView));

        effect.backButton.performClick();
        assertTrue(effect.isFinishing());
        assertFalse(effect.mediaPlayer.isPlaying());
        // After back, the temp root holds only the text folder; the pick and its folder are gone.
        assertEquals(List.of(StoragePaths.textDir), Arrays.asList(StoragePaths.baseDir.listFiles()));
        assertTrue(app.getSelectedImages().isEmpty());
        assertTrue(Pex_GlobalClass.imageCache.isEmpty());
        // Both reload flags must be set so the gallery and preview reload.
        assertTrue(Pex_GlobalClass.reloadGallery && Pex_GlobalClass.reloadPreview);
    }

    @Test
    public void theSquarePreviewLayoutTakesItsWidthInAScrollContainer() {
        // The preview frame's view as a scroll container measures a child: exact width, open height.
        SquareRelativeLayout square = new SquareRelativeLayout(app);
        ScrollView scroll = new ScrollView(app);
        // ScrollView measures its child with an open height, so the square layout must take its
        // size from the width.
        scroll.addView(square, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(300, square.getMeasuredWidth());
        // The width is 300 and the height is also 300, not the 500 the scroll view has.
        assertEquals(300, square.getMeasuredHeight());
    }

    @Test
    public void aFailedMusicCutClosesTheSaveDialogAndATrackNamedWithASpaceIsCut() throws Exception {
        Pex_SelectEffect_Activy effect = openEffect(photo(200, 200));
        MusicData picked = new MusicData();
        picked.track_data = new File(StoragePaths.musicDir, "broken.mp3").getPath();
        // An empty file can't be cut, so the save fails at the music step.
        assertTrue(new File(picked.track_data).createNewFile());
        picked.track_duration = 3000;
        app.setMusicData(picked);
        effect.saveNextButton.performClick();
        // This polls for up to about 30 s until the failure closes the dialog.
        for (int i = 0; i < 600 && effect.saveDialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(effect.saveDialog.isShowing());
        assertEquals("ERROR: Cannot save the video!", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can save again.
        assertFalse(effect.isFinishing());

        // Saved again with a track whose name has a space, on a memory card: it is cut and the video made.
        File song = new File(java.nio.file.Files.createTempDirectory("card").toFile(), "my song.mp3");
        song.deleteOnExit();
        // ffmpeg writes a 3 s sine tone as the new track.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=3", song.getPath());
        // Only the path changes; the same MusicData object is still the app's music data.
        picked.track_data = song.getPath();
        effect.saveNextButton.performClick();
        for (int i = 0; i < 1200 && !effect.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(effect.isFinishing());
        assertEquals(3.0, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                new File(StoragePaths.baseDir, "audio.mp3").getPath()).trim()), 0.2);
    }

    @Test
    public void aNewTrackAndLeavingReleaseThePlayer() throws Exception {
        // The controller is kept so the lifecycle can be driven to destroy later.
        ActivityController<Pex_SelectEffect_Activy> screen = Robolectric.buildActivity(Pex_SelectEffect_Activy.class,
                new Intent(app, Pex_SelectEffect_Activy.class).putExtra("processedImagePath", photo(200, 200).getPath())).setup();
        Pex_SelectEffect_Activy effect = screen.get();
        for (int i = 0; i < 600 && effect.mediaPlayer == null; i++) {
            Thread.sleep(50);
            idle();
        }
        MediaPlayer first = effect.mediaPlayer;
        effect.musicClickLayout.performClick();
        ShadowActivity.IntentForResult music = shadowOf(effect).getNextStartedActivityForResult();
        // A music result replaces the player, and the old one must be released (state END), not
        // just paused.
        shadowOf(effect).receiveResult(music.intent, Activity.RESULT_OK, new Intent().putExtra("result", true));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = effect.mediaPlayer;
        // Pause, stop and destroy must release the current player too.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }
}
