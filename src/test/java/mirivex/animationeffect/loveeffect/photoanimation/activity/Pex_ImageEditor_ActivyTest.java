/*
 * Exercises the photo editor Pex_ImageEditor_Activy under Robolectric. It starts the editor the
 * way the app does, through ImageEditorLauncher, with a generated PNG whose red centre is framed
 * by a green border. The tests follow the screen's tools: the filter strip, brightness, flip and
 * rotate, a crop round trip through CropImageActivity, and stickers from the grid and from the
 * text screen. They also cover touch handling on the sticker canvas, saving to
 * AppFolders.saveFolder, the double back press and a failed save. Static state is shared with the
 * app: filterBitmaps, Pex_Textnew_Activy.textBitmap and AppFolders.saveFolder, which one test
 * replaces with a plain file.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mirivex.animationeffect.loveeffect.photoanimation.Maker_StickerView;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import utils.AppFolders;

@RunWith(RobolectricTestRunner.class)
public class Pex_ImageEditor_ActivyTest {

    /**
     * Colours carry no alpha, since TYPE_INT_RGB stores none. Android pixels read back with 0xFF
     * in the alpha byte, hence the ORs below.
     */
    private static final int RED = 0xFF0000, GREEN = 0x00FF00;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PNG photo, red, with a green border 10% wide (what the cropper's window leaves out). */
    private File photo(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // width / 10 is integer division. For 200x120 the border is 20 pixels at left and
                // right and 12 at top and bottom, leaving a 160x96 red centre.
                boolean border = x < width / 10 || x >= width - width / 10 || y < height / 10 || y >= height - height / 10;
                image.setRGB(x, y, border ? GREEN : RED);
            }
        }
        File file = tmp.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor as the app does: ImageEditorLauncher from a calling activity. */
    private Pex_ImageEditor_Activy open(File photo) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageEditorLauncher.forImage(photo.getPath()).launch(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The editor must be started for result with the launcher's request code, and that started
        // intent builds the editor below.
        assertEquals(1111, started.requestCode);
        // The filter previews are made in an AsyncTask: run it in place, then deliver its progress.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Pex_ImageEditor_Activy editor = Robolectric.buildActivity(Pex_ImageEditor_Activy.class, started.intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Expects the view to hold a BitmapDrawable; any other drawable makes the cast fail the test.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float[] filterOf(ImageView view) {
        // getColorMatrix copies the filter's matrix into this one, and getArray gives it as 20
        // floats, four rows of five.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    private static boolean reddish(int pixel) {
        // The shifts pick the red and green bytes of an ARGB int. The loose bounds accept pixels
        // close to pure red rather than only the exact value.
        return (pixel >> 16 & 0xFF) > 200 && (pixel >> 8 & 0xFF) < 60;
    }

    @Test
    public void opensThePhotoAndFillsTheFilterStrip() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        Bitmap shown = shown(editor.editImageView);
        assertEquals(200, shown.getWidth());
        assertEquals(120, shown.getHeight());
        // Pixel (1,1) lies in the border and (100,60) in the red centre, so the photo is shown at
        // its own size and orientation.
        assertEquals(0xFF000000 | GREEN, shown.getPixel(1, 1));
        assertEquals(0xFF000000 | RED, shown.getPixel(100, 60));
        assertEquals(12, Pex_ImageEditor_Activy.filterBitmaps.size());
        // Every thumbnail shows a preview, under its own effect.
        Bitmap thumb = shown(editor.effectView22);
        // Thumbnails hold full-width bitmaps taken from filterBitmaps, not scaled-down copies.
        assertEquals(200, thumb.getWidth());
        assertTrue(Pex_ImageEditor_Activy.filterBitmaps.contains(shown(editor.effectView11)));
        // Different first entries, the red-to-red gain, show that two thumbnails carry different
        // effects.
        assertNotEquals(filterOf(editor.effectView1)[0], filterOf(editor.effectView2)[0], 0.01f);
        assertEquals(View.GONE, editor.adView.getVisibility());
    }

    @Test
    public void appliesAFilterAndTheOriginalAgain() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        editor.findViewById(R.id.ll_filter).performClick();
        assertEquals(View.VISIBLE, editor.effectListPanel.getVisibility());
        // effectView1 applies full desaturation, the same matrix that setSaturation(0) builds.
        editor.effectView1.performClick();
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        assertArrayEquals(grey.getArray(), filterOf(editor.editImageView), 0.001f);
        editor.originalEffectView.performClick();
        // The original view removes the filter rather than setting an identity matrix.
        assertNull(editor.editImageView.getColorFilter());
    }

    @Test
    public void changesBrightnessFlipsAndRotates() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        editor.findViewById(R.id.ll_brightness).performClick();
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seek_brightness);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        seekBar.setProgress(55);
        float[] matrix = filterOf(editor.editImageView);
        // In the 4x5 array, indices 4 and 14 are the offset terms of the red and blue rows;
        // progress 55 must shift both by -100.
        assertEquals(-100f, matrix[4], 0.01f);
        assertEquals(-100f, matrix[14], 0.01f);

        View flip = editor.findViewById(R.id.ll_Flip);
        flip.performClick();
        // Each flip adds 180 to rotationY without wrapping, so two flips give 360, not 0.
        assertEquals(180f, editor.editImageView.getRotationY(), 0.01f);
        flip.performClick();
        assertEquals(360f, editor.editImageView.getRotationY(), 0.01f);

        View rotate = editor.findViewById(R.id.ll_Rotate);
        // Each tap adds 90 and wraps after 360, so the fifth tap gives 90 again.
        for (float angle : new float[]{90, 180, 270, 360, 90}) {
            rotate.performClick();
            assertEquals(angle, editor.editImageView.getRotation(), 0.01f);
        }
    }

    /** Runs the cropper that the editor started and hands its result back to the editor. */
    private void crop(Pex_ImageEditor_Activy editor) {
        editor.findViewById(R.id.imgEditCrop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The editor starts the cropper for result with this request code, and the intent must
        // name CropImageActivity.
        assertEquals(203, started.requestCode);
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // Pressing the cropper's android.R.id.button1 control must finish it with RESULT_OK and a
        // result intent.
        cropper.findViewById(android.R.id.button1).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // receiveResult matches the started intent to its request, so the editor's result handler
        // gets the cropper's code and data.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    @Test
    public void cropsThePhoto() throws Exception {
        File photo = photo(200, 120);
        Pex_ImageEditor_Activy editor = open(photo);
        // A cancelled crop leaves the photo as it was.
        editor.findViewById(R.id.imgEditCrop).performClick();
        // Takes the crop intent off the queue so the cancelled result can be matched to it.
        Intent cropIntent = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertEquals(photo.getPath(), editor.imagePath);

        crop(editor);
        // A successful crop points imagePath at a new file.
        assertNotEquals(photo.getPath(), editor.imagePath);
        Bitmap shown = shown(editor.editImageView);
        // The cropper's window leaves out the border, giving 200-2*20=160 by 120-2*12=96. Every
        // corner and the centre must then be red.
        assertEquals(160, shown.getWidth());
        assertEquals(96, shown.getHeight());
        for (int[] p : new int[][]{{0, 0}, {159, 0}, {0, 95}, {159, 95}, {80, 48}}) {
            assertTrue("pixel " + p[0] + "," + p[1], reddish(shown.getPixel(p[0], p[1])));
        }
    }

    @Test
    public void aCropOverThreeThousandTwoHundredPixelsIsHalved() throws Exception {
        // The editor fits the opened photo to the screen; the size check must test the new crop.
        Pex_ImageEditor_Activy editor = open(photo(4100, 30));
        // On a 4100-wide photo the border is 410 pixels per side, so the crop is 4100-820=3280
        // wide. That is over 3200, so sampleSize becomes 2.
        crop(editor);
        assertEquals(2, editor.sampleSize);
    }

    @Test
    public void addsStickersFromTheGridAndText() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        RelativeLayout canvas = editor.mainLayout;
        // Counts the existing children so the added sticker views can be found by index.
        int children = canvas.getChildCount();
        editor.findViewById(R.id.ll_sticker).performClick();
        GridView grid = editor.stickerGrid;
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid offers 56 stickers. Choosing one hides the grid and appends a sticker view,
        // which becomes the selected one.
        assertEquals(56, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(children + 1, canvas.getChildCount());
        assertSame(canvas.getChildAt(children), editor.selectedSticker);

        // textBitmap is static; clearing it first means a non-null value later must come from this
        // text screen.
        Pex_Textnew_Activy.textBitmap = null;
        editor.findViewById(R.id.ll_text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5555, started.requestCode);
        // Leaving the text screen adds nothing.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(children + 1, canvas.getChildCount());

        Pex_Textnew_Activy text = Robolectric.buildActivity(Pex_Textnew_Activy.class, started.intent).setup().get();
        text.findViewById(R.id.btn_done).performClick();
        // Empty input is refused with a toast, and the text screen stays open.
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        text.textInput.setText("Love\nyou");
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertNotNull(Pex_Textnew_Activy.textBitmap);
        // The result carries no data: the editor takes the picture from the static textBitmap.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(children + 2, canvas.getChildCount());
        assertSame(canvas.getChildAt(children + 1), editor.selectedSticker);
    }

    private static void touch(View view, float x, float y, float dx) {
        // All three events share one timestamp. A down, a move of dx along x and an up at the
        // moved point make one drag, or a tap when dx is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void stickersMoveAndGetSelectedByTouchAndTheirHandleDeletesThem() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        editor.addStickerFromResource(R.drawable.sticker_01);
        Maker_StickerView first = editor.selectedSticker;
        editor.addStickerFromResource(R.drawable.sticker_02);
        Maker_StickerView second = editor.selectedSticker;
        idle();
        // Traced for a 480x320 view: side=160, left=160, top=80. Dragging the second sticker by
        // 120 moves it to x 280..440, so a point at x=200 (left+40) hits only the first.
        int width = first.getWidth(), height = first.getHeight(), side = Math.min(width, height) / 2;
        float left = (width - side) / 2f, top = (height - side) / 2f;
        // Both sit centred, half the shorter side wide: the top one takes the touch and is dragged
        // to the right, uncovering the left part of the first.
        touch(editor.mainLayout, width / 2f, height / 2f, side * 0.75f);
        // The touch lands on both centred stickers; the later-added one lies on top and takes it.
        assertSame(second, editor.selectedSticker);
        touch(editor.mainLayout, left + side * 0.25f, height / 2f, 0);
        assertSame(first, editor.selectedSticker);
        // Selecting the first moves it to the end of stickerViews, index 1, so it now lies on top.
        assertSame(first, editor.stickerViews.get(1));
        // The delete handle sits on the top-left corner of the sticker in edit mode.
        touch(editor.mainLayout, left + 2, top + 2, 0);
        // Touching the handle removes the sticker from both the layout and stickerViews.
        assertEquals(-1, editor.mainLayout.indexOfChild(first));
        assertFalse(editor.stickerViews.contains(first));
        // A touch beside the stickers reaches the canvas, which closes the panels.
        editor.stickerGrid.setVisibility(View.VISIBLE);
        // (2,2) lies outside both stickers.
        touch(editor.mainLayout, 2, 2, 0);
        idle();
        assertEquals(View.GONE, editor.stickerGrid.getVisibility());
    }

    @Test
    public void doneSavesAJpegAndReturnsItsPath() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        editor.addStickerFromResource(R.drawable.sticker_58);
        editor.doneButton.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("ImgPath"));
        // The JPEG goes into AppFolders.saveFolder under a name of eight digits, an underscore and
        // six digits, and keeps the photo's 200x120 size.
        assertEquals(AppFolders.saveFolder, saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        BufferedImage jpeg = ImageIO.read(saved);
        assertEquals(200, jpeg.getWidth());
        assertEquals(120, jpeg.getHeight());
        byte[] start = new byte[3];
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) {
            in.read(start);
        }
        // The first bytes must be the JPEG signature, so the file holds JPEG data and not just a
        // .jpeg name.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, start);
        // The first broadcast must be the media scanner request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
    }

    @Test
    public void backTwiceWithinFourSecondsLeaves() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertEquals("Please click Again", ShadowToast.getTextOfLatestToast());
        // Four seconds pass, long enough for the first press to expire.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // The first press has expired: this one only arms again.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The leaving press shows no toast, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedWriteKeepsTheEditorOpenAndReturnsNoPath() throws Exception {
        Pex_ImageEditor_Activy editor = open(photo(200, 120));
        // A file takes the save folder's place, so the JPEG cannot be written there.
        AppFolders.saveFolder = tmp.newFile();
        editor.doneButton.performClick();
        assertFalse(editor.isFinishing());
        // The result stays RESULT_CANCELED, an activity's default, and a toast asks the user to
        // try again.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("Image not saved, please try again", ShadowToast.getTextOfLatestToast());
    }
}
