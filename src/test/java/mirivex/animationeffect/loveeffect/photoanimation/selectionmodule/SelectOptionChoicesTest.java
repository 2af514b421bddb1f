/*
 * Drives the select-option screen under Robolectric, reached the way the home screen's Create
 * button opens it, and checks what each of its three tiles starts. openFromHome builds home,
 * clicks Create, drains that start from both shadow queues and builds the select-option activity
 * from the captured intent. assertPicker reads the next start-for-result and unwraps the chooser
 * to inspect the ACTION_PICK inside it. One test walks the permission request, both pickers, the
 * hand-off to cropping and the gallery with its static selection limits and emptied global picks.
 * The other swaps in an interstitial to check that the gallery waits for its dismissal.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectOptionChoicesTest {

    /** The select-option screen as home's Create button opens it. */
    static Pex_SelectOptionActivy openFromHome() {
        // setup() runs the full create, start and resume cycle, so the layout and its click
        // listeners exist before the click.
        Pex_HomeActivity home = Robolectric.buildActivity(Pex_HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_Create).performClick();
        // The shadow only records the Create click's start; this intent is what the select-option
        // screen would have received.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric also lists every start among those "for result": take it off there too.
        shadowOf(home).getNextStartedActivityForResult();
        // Building from the captured intent keeps any extras home put on it.
        return Robolectric.buildActivity(Pex_SelectOptionActivy.class, intent).setup().get();
    }

    /** Asserts a system picker (a chooser over ACTION_PICK of the type) for the request code. */
    static void assertPicker(Activity screen, int requestCode, String type) {
        // This is null if nothing was started for result, so a missing picker fails below with a
        // NullPointerException rather than an assertion message.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(type, pick.getType());
    }

    @Test
    public void theThreeChoicesStartThePhotoPickerTheGalleryAndTheVideoPicker() throws Exception {
        Pex_SelectOptionActivy screen = openFromHome();
        // Without storage permission a picker choice only asks for it.
        screen.findViewById(R.id.imageSingle).performClick();
        // The permission request is itself recorded as a start-for-result with request code 1, so
        // it must be consumed before any picker check.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        // Proves the permission request was the only start and no picker opened behind it.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Granting on the application shadow lets the next click on the same screen instance pass
        // the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imageSingle).performClick();
        assertPicker(screen, 445, "image/*");
        // The single-photo tile also sets the gallery's static limit to one, even though the
        // system picker is what starts.
        assertEquals(1, Pex_GalleryActivy.maxSelection);
        // The picked photo goes on to the square crop.
        File photo = new File(screen.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 80x60 JPEG gives the result handler decodable content at the returned URI.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls onActivityResult directly with 445, the photo picker's request code, as the picker
        // would answer.
        screen.onActivityResult(445, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // UCrop.REQUEST_CROP is the library's request code, so the crop result returns to this
        // screen under it.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());

        screen.findViewById(R.id.imageVideoe).performClick();
        assertPicker(screen, 444, "video/*");

        // Picks left from an earlier slideshow (its preview left with back) don't carry over:
        // with its saved albums cleared, a non-empty list would make the gallery restore nothing.
        Pex_GlobalClass.selectedPaths.add("left over");
        // Seeds both the static path list and the singleton's selected images, so the test can see
        // both emptied by the multiple tile.
        Pex_GlobalClass.getInstance().addImage(new ImageData());
        screen.findViewById(R.id.imageMultiple).performClick();
        // The gallery is a plain start, not for result, so it is read from the other queue.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Pex_GalleryActivy.class.getName(), gallery.getComponent().getClassName());
        // The multiple tile replaces the limit of 1 left by the single tile with a range of 2 to
        // 8.
        assertEquals(2, Pex_GalleryActivy.minSelection);
        assertEquals(8, Pex_GalleryActivy.maxSelection);
        assertTrue(Pex_GlobalClass.selectedPaths.isEmpty());
        assertTrue(Pex_GlobalClass.getInstance().getSelectedImages().isEmpty());
    }

    @Test
    public void aLoadedInterstitialShowsBeforeTheGalleryOpens() {
        Pex_SelectOptionActivy screen = openFromHome();
        // One-element arrays let the anonymous ad subclass hand back what it received, since
        // captured locals must be effectively final.
        final FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        final Activity[] shownOn = new Activity[1];
        // The subclass overrides only the callback setter and show, recording their arguments
        // instead of displaying anything.
        screen.pex_globalClass.interstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }

            @Override
            public void show(Activity activity) {
                shownOn[0] = activity;
            }
        };
        screen.findViewById(R.id.imageMultiple).performClick();
        // The ad is shown on the select-option activity itself.
        assertSame(screen, shownOn[0]);
        // While the ad is up nothing is started; the gallery waits for the dismissal callback.
        assertNull(shadowOf(screen).getNextStartedActivity());
        callback[0].onAdDismissedFullScreenContent();
        // Dismissal both clears the stored ad and starts the gallery.
        assertNull(screen.pex_globalClass.interstitialAd);
        assertEquals(Pex_GalleryActivy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
