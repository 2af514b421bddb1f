/*
 * Tests Pex_HomeActivity. Its buttons open the select, settings and album screens, and the album
 * opens only once a video file exists. Back needs two presses within 2 s, and the second press
 * shows a RateDialog whose answer is saved in the "animVideosPref" preferences. A later home reads
 * those answers to decide whether to ask again. follow() checks the started intent and also builds
 * the target screen with it, so a screen that crashes on start fails here too.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.Pex_SelectOptionActivy;
import qb.RateDialog;
import utils.OutputPaths;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The preference file the home screen writes rating answers to; each key holds one answer's
     * marker string.
     */
    final SharedPreferences answers = RuntimeEnvironment.getApplication()
            .getSharedPreferences("animVideosPref", Context.MODE_PRIVATE);

    static Pex_HomeActivity home() {
        return Robolectric.buildActivity(Pex_HomeActivity.class).setup().get();
    }

    /** Asserts the screen home started and opens it with that Intent. */
    static void follow(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void createAlbumAndSettingsOpenTheirScreens() throws Exception {
        Pex_HomeActivity home = home();
        home.findViewById(R.id.ll_Create).performClick();
        follow(home, Pex_SelectOptionActivy.class);
        home.findViewById(R.id.image_seting).performClick();
        follow(home, Pex_Setting_Activy.class);

        home.findViewById(R.id.ll_album).performClick();
        // With no video in the folder, the album button only shows a toast and starts nothing.
        assertEquals("No any videos created!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // An empty file with the .mp4 name is enough for the album to open.
        assertTrue(new File(OutputPaths.getVideoDir(), "made.mp4").createNewFile());
        home.findViewById(R.id.ll_album).performClick();
        follow(home, Pex_Creation_Activy.class);
    }

    /** Presses back twice, as the user does within 2 s. */
    static void doubleBack(Pex_HomeActivity home) {
        home.onBackPressed();
        home.onBackPressed();
    }

    static RateDialog rateDialogAfterDoubleBack(Pex_HomeActivity home) {
        doubleBack(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both must hold: the dialog is a RateDialog, and it is showing.
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        return (RateDialog) dialog;
    }

    static void assertLeavesOnDoubleBack(Pex_HomeActivity home) {
        // Keeps the latest dialog so the assert below proves that no new one was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        doubleBack(home);
        assertTrue(home.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnceSaysClickAgainAndTwiceWithin2sAsksForARating() {
        Pex_HomeActivity home = home();
        home.onBackPressed();
        assertEquals("Please click Again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // After 2 s the next press is a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("Please click Again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // The rating dialog takes the place of leaving: the activity stays open until the dialog
        // is answered.
        assertFalse(home.isFinishing());
    }

    @Test
    public void rateDialogAnswersAreStoredAndReadBackByTheNextHome() {
        Pex_HomeActivity home = home();
        rateDialogAfterDoubleBack(home).findViewById(R.id.rate_later).performClick();
        assertEquals("laterThisApp", answers.getString("true", null));
        // The dialog stands in for leaving: any answer closes the app.
        assertTrue(home.isFinishing());

        // "Later" asks again; then "No" is the one answer kept, and the next home just leaves.
        home = home();
        rateDialogAfterDoubleBack(home).findViewById(R.id.rate_no).performClick();
        assertEquals("noThisApp", answers.getString("no", null));
        // "No" clears the "later" entry. With only the "no" entry stored, the next home leaves
        // with no dialog.
        assertFalse(answers.contains("true"));
        assertLeavesOnDoubleBack(home());

        // Clearing all answers brings the dialog back for the "rate now" case.
        answers.edit().clear().commit();
        home = home();
        rateDialogAfterDoubleBack(home).findViewById(R.id.rate_now).performClick();
        assertEquals("rateThisApp", answers.getString("rate", null));
        // "Rate now" opens this package's store details page with ACTION_VIEW.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()), store.getData());
        assertLeavesOnDoubleBack(home());
    }
}
