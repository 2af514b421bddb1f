/*
 * Drives the first-run screens under Robolectric and checks where each one goes. The splash is
 * tested offline, where it starts its next screen after 3 s, and online, where it goes on as soon
 * as the looper is idle. Which screen it opens depends on the default preferences "inst" and
 * "per", which the disclaimer and permission screens write. The permission screen is tested with
 * storage already held, granted after the system prompt, refused with a rationale, and refused for
 * good. The helpers read Robolectric's started-activity queue, and each read removes one intent.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_HomeActivity;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_SplashActivy;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * The order matters, because request arrays are compared element by element with
     * assertArrayEquals.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screens keep "inst" and "per" here. Robolectric gives each test a fresh application, so
     * each test starts with them unset.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Asserts that the screen started nothing but system permission prompts. */
    static void assertOnlyAsked(Activity screen) {
        // Drains the queue: any started intent other than a permission request fails the test, and
        // the loop ends once nothing is left.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
        }
    }

    static void assertOpens(Class<?> screen, Activity from) {
        // A null next, meaning nothing was started, fails here with a NullPointerException rather
        // than an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen must also finish itself after starting the next, so the back button cannot
        // return to it.
        assertTrue(from.isFinishing());
    }

    /** Starts the splash as the launcher does; offline, so it takes its 3 s timer. */
    Pex_SplashActivy splashOffline() {
        // With no active network, the splash skips the ad and falls back on its timer.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(Pex_SplashActivy.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void splashOpensDisclaimerThenPermissionThenHomeAfterThreeSeconds() {
        Pex_SplashActivy splash = splashOffline();
        // At 2900 ms nothing has started yet. The next 100 ms reach exactly 3 s, when the
        // disclaimer opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Pex_Disclaim_activy.class.getName(), next.getComponent().getClassName());

        // First run: accepting the disclaimer stores "inst" and opens the permission screen.
        Pex_Disclaim_activy disclaimer = Robolectric.buildActivity(Pex_Disclaim_activy.class, next).setup().get();
        disclaimer.findViewById(R.id.btn_accept).performClick();
        assertTrue(prefs.getBoolean("inst", false));
        assertOpens(Pex_Permission_activy.class, disclaimer);

        // A second launch, with "inst" now stored, skips the disclaimer.
        splash = splashOffline();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpens(Pex_Permission_activy.class, splash);

        // With "per" stored as well, the splash goes straight to home.
        prefs.edit().putBoolean("per", true).apply();
        splash = splashOffline();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpens(Pex_HomeActivity.class, splash);
    }

    @Test
    public void withANetworkTheSplashTriesAnAdAndGoesOnWhenNoneLoads() {
        // Robolectric's default network is connected. No ad loads, and idle() runs only tasks
        // already due, so the disclaimer opening here proves the splash went on without its 3 s
        // timer.
        Pex_SplashActivy splash = Robolectric.buildActivity(Pex_SplashActivy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(Pex_Disclaim_activy.class, splash);
    }

    Pex_Permission_activy permissionScreen() {
        return Robolectric.buildActivity(Pex_Permission_activy.class).setup().get();
    }

    @Test
    public void permissionsHeldOrGrantedOpenHomeAndStorePer() {
        // Granted before the screen is built, so the tap needs no system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Pex_Permission_activy screen = permissionScreen();
        screen.findViewById(R.id.click).performClick();
        assertTrue(prefs.getBoolean("per", false));
        assertOpens(Pex_HomeActivity.class, screen);

        // Not held: the tap asks the system; the user's "allow" comes back as the result.
        prefs.edit().clear().apply();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        screen = permissionScreen();
        screen.findViewById(R.id.click).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // 2000 is the request code the screen uses, and the result below is fed back with the same
        // code.
        assertEquals(2000, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertOnlyAsked(screen);
        // Calling onRequestPermissionsResult directly stands for the user's answer in the system
        // dialog.
        screen.onRequestPermissionsResult(2000, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("per", false));
        assertOpens(Pex_HomeActivity.class, screen);
    }

    @Test
    public void refusedPermissionsShowTheRationaleOrTheSettingsHint() {
        // No grant is made here, so the tap asks the system and the request can be read back.
        Pex_Permission_activy screen = permissionScreen();
        screen.findViewById(R.id.click).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] refused = {PERMISSION_DENIED, PERMISSION_DENIED};

        // The system will still ask: the rationale; its OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        screen.onRequestPermissionsResult(2000, asked, refused);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission required for this app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Kept so that assertNotSame after OK proves a new request object, meaning a second
        // prompt.
        ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the dialog button posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        assertEquals(2000, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertNull(ShadowToast.getLatestToast());

        // Refused for good: only the hint to enable them in the settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // Captured so the check below can prove that no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.onRequestPermissionsResult(2000, asked, refused);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("per", false));
        assertOnlyAsked(screen);
        // The screen neither opens home nor closes after a final refusal.
        assertFalse(screen.isFinishing());
    }
}
