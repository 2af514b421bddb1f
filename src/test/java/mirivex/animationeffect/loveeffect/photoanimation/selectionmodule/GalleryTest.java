/*
 * Tests the multi-photo gallery opened from Pex_SelectOptionActivy, using JPEGs written with
 * ImageIO and listed in the test media-store provider. The gallery groups photos by folder, adds a
 * path to Pex_GlobalClass.selectedPaths on each tap and removes it when its image in the strip is
 * tapped, and Next needs at least two picks. Next then writes each pick as a 1000x1000 JPEG into
 * .SelectedImage under StoragePaths.baseDir on a worker thread, fills the selected images list and
 * starts Pex_Arrange_Activy; when opened with "onActivity" the gallery finishes after the copy.
 * pickThree is public so it can set up the same three picks for other tests.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import mirivex.animationeffect.loveeffect.photoanimation.MediaStoreProvider;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_Arrange_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import utils.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {


    /** A 120x120 JPEG of one colour, listed in the media store. */
    static File photo(String path, Color color, int dateAdded) throws Exception {
        // The path is relative to the storage root, and parents are made so nested folders such as
        // DCIM/Camera work.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 120);
        ImageIO.write(image, "jpg", file);
        // Only _data and date_added go into the row; the gallery takes the folder from the path
        // and puts higher dates first.
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("date_added", dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static void idle(long ms) {
        // With 0 ms this runs only what is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the gallery as the select-option screen does, on the photos in the media store. */
    static Pex_GalleryActivy openFromSelectOption() {
        Pex_SelectOptionActivy select = Robolectric.buildActivity(Pex_SelectOptionActivy.class).setup().get();
        select.findViewById(R.id.imageMultiple).performClick();
        // Building the gallery from the intent the select screen started gives it the same extras
        // as the real route.
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(Pex_GalleryActivy.class.getName(), started.getComponent().getClassName());
        // The loader's query runs in an AsyncTask: run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Pex_GalleryActivy gallery = Robolectric.buildActivity(Pex_GalleryActivy.class, started).setup().get();
        idle(0);
        return gallery;
    }

    /** Waits for the copy that Next runs on a worker thread, running the screen steps it posts back. */
    static void waitForCopy(Pex_GalleryActivy gallery) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 s; each round idles the main looper so the steps
        // the copy posts back can run, and the dialog closing marks the end.
        for (int i = 0; i < 3000 && gallery.loadingDialog.isShowing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertFalse(gallery.loadingDialog.isShowing());
    }

    static void tap(GridView grid, int position) {
        // A fresh item view is built from the adapter and clicked, so only a listener the adapter
        // sets on that view is reached, not the grid's item click.
        grid.getAdapter().getView(position, null, grid).performClick();
        idle(0);
    }

    /** Picks three photos in the gallery and taps Next: the picks the later screens start from. */
    public static Pex_GalleryActivy pickThree() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int i = 0; i < 3; i++) {
            // Colours run (0,200,255), (80,200,175), (160,200,95), with dates 0, 1 and 2.
            photo("DCIM/p" + i + ".jpg", new Color(80 * i, 200, 255 - 80 * i), i);
        }
        Pex_GalleryActivy gallery = openFromSelectOption();
        for (int i = 0; i < 3; i++) {
            tap(gallery.photoGrid, i);
        }
        gallery.nextText.performClick();
        waitForCopy(gallery);
        return gallery;
    }

    @Test
    public void picksAreGroupedByFolderCountedUnpickedAndSavedScaledForTheArrangeScreen() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File red = photo("DCIM/Camera/red.jpg", Color.RED, 1);
        File green = photo("Pictures/green.jpg", Color.GREEN, 2);
        File blue = photo("Pictures/blue.jpg", Color.BLUE, 3);
        Pex_GalleryActivy gallery = openFromSelectOption();

        // Two folders, the newest first; its photos are shown.
        assertEquals(2, gallery.folderGrid.getAdapter().getCount());
        assertEquals("Pictures", gallery.titleText.getText().toString());
        assertEquals(2, gallery.photoGrid.getAdapter().getCount());
        tap(gallery.folderGrid, 1);
        assertEquals("Camera", gallery.titleText.getText().toString());
        assertEquals(1, gallery.photoGrid.getAdapter().getCount());

        tap(gallery.photoGrid, 0);
        assertEquals("(1)", gallery.countText.getText().toString());
        gallery.nextText.performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // In Pictures blue, date 3, sits at position 0 and green at 1; tapping green twice adds it
        // twice, giving a count of 4 and red, blue, green, green.
        tap(gallery.folderGrid, 0);
        tap(gallery.photoGrid, 0);
        tap(gallery.photoGrid, 1);
        tap(gallery.photoGrid, 1);
        assertEquals("(4)", gallery.countText.getText().toString());
        assertEquals(List.of(red.getPath(), blue.getPath(), green.getPath(), green.getPath()), Pex_GlobalClass.selectedPaths);
        // A tap on the strip unpicks that one.
        RecyclerView strip = gallery.selectedRecycler;
        assertEquals(4, strip.getAdapter().getItemCount());
        // The strip is measured and laid out 2000 px wide by hand so all four holders exist for
        // the lookup below.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 72);
        // Position 3 is the second green, and only that entry is removed.
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageview).performClick();
        idle(0);
        assertEquals("(3)", gallery.countText.getText().toString());
        assertEquals(List.of(red.getPath(), blue.getPath(), green.getPath()), Pex_GlobalClass.selectedPaths);

        gallery.nextText.performClick();
        waitForCopy(gallery);
        // Saved as img00 to img02 in pick order, each 1000x1000 although the sources are 120x120.
        File folder = new File(StoragePaths.baseDir, ".SelectedImage");
        for (int i = 0; i < 3; i++) {
            File saved = new File(folder, String.format("img%02d.jpg", i));
            assertEquals(saved.getPath(), Pex_GlobalClass.getInstance().getSelectedImages().get(i).getImagePath());
            BufferedImage image = ImageIO.read(saved);
            assertEquals(1000, image.getWidth());
            assertEquals(1000, image.getHeight());
        }
        assertEquals(Pex_Arrange_Activy.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheScreenBeforeAnyPickShowsTheAlbumsAgain() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        photo("DCIM/a.jpg", Color.RED, 1);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Opened directly rather than through the select screen, with the loader's AsyncTask run
        // in place.
        ActivityController<Pex_GalleryActivy> screen = Robolectric.buildActivity(Pex_GalleryActivy.class).setup();
        idle(0);
        // The kept loader hands the new screen the cursor it has already read.
        screen.recreate();
        idle(0);
        assertEquals(1, screen.get().folderGrid.getAdapter().getCount());
        assertEquals(1, screen.get().photoGrid.getAdapter().getCount());
    }

    @Test
    public void theOnScreenBackDropsThePicksAsTheBackKeyDoes() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        photo("DCIM/a.jpg", Color.RED, 1);
        Pex_GalleryActivy gallery = openFromSelectOption();
        tap(gallery.photoGrid, 0);
        // The on-screen back both finishes the gallery and clears selectedPaths.
        gallery.backButton.performClick();
        assertTrue(gallery.isFinishing());
        assertTrue(Pex_GlobalClass.selectedPaths.isEmpty());
    }

    @Test
    public void picksAddedFromTheSlideshowAreRestoredWhenTheGalleryOpensAgain() throws Exception {
        pickThree();
        // pickThree leaves three paths in selectedPaths; a gallery opened with "onActivity" true
        // adds to them.
        Intent adding = new Intent(RuntimeEnvironment.getApplication(), Pex_GalleryActivy.class).putExtra("onActivity", true);
        Pex_GalleryActivy gallery = Robolectric.buildActivity(Pex_GalleryActivy.class, adding).setup().get();
        idle(0);
        tap(gallery.photoGrid, 0);
        gallery.nextText.performClick();
        waitForCopy(gallery);
        assertTrue(gallery.isFinishing());
        // Reopened with the same intent, the count shows all four picks, 3 + 1.
        Pex_GalleryActivy again = Robolectric.buildActivity(Pex_GalleryActivy.class, adding).setup().get();
        idle(0);
        assertEquals("(4)", again.countText.getText().toString());
        assertEquals(4, Pex_GlobalClass.selectedPaths.size());
    }

    @Test
    public void aPickThatCannotBeReadIsLeftOutAndTheOthersGoOn() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File gone = photo("DCIM/gone.jpg", Color.RED, 1);
        photo("DCIM/kept.jpg", Color.BLUE, 2);
        Pex_GalleryActivy gallery = openFromSelectOption();
        tap(gallery.photoGrid, 0);
        tap(gallery.photoGrid, 1);
        // Deleted after being picked, so the copy only finds it missing when it reads the file.
        gone.delete();
        // As on a device, a missing file decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        gallery.nextText.performClick();
        waitForCopy(gallery);
        List<ImageData> images = Pex_GlobalClass.getInstance().getSelectedImages();
        // Only the readable pick is saved, and the arrange screen still starts.
        assertEquals(1, images.size());
        assertTrue(new File(images.get(0).getImagePath()).isFile());
        assertEquals(Pex_Arrange_Activy.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextScalesThePicksWhileTheMainThreadIsBusy() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        photo("DCIM/a.jpg", Color.RED, 1);
        photo("DCIM/b.jpg", Color.BLUE, 2);
        Pex_GalleryActivy gallery = openFromSelectOption();
        tap(gallery.photoGrid, 0);
        tap(gallery.photoGrid, 1);
        gallery.nextText.performClick();
        // The main looper is not run here, so only another thread can write the copies.
        List<ImageData> images = Pex_GlobalClass.getInstance().getSelectedImages();
        for (int i = 0; i < 3000 && images.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, images.size());
        // The dialog closing and the arrange screen starting still need the main looper to run.
        waitForCopy(gallery);
        assertEquals(Pex_Arrange_Activy.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }
}
