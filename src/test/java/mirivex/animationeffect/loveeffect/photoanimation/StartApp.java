/*
 * A single test method drives the walk. It resolves the launcher activity through the package
 * manager, then opens one screen at a time: open builds the screen and runs the main looper for
 * four seconds, texts summarises its visible views, and the next started activity becomes the next
 * screen. The loop stops when no screen is started or after ten screens, so a cycle of screens
 * cannot run forever. Nothing is asserted; the printed lines are the only output.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric (its Android host here), as a launcher does: it opens the
 * manifest's MAIN/LAUNCHER activity, lets its timers run and follows every screen it opens,
 * printing each one's class and visible texts. On the first-run screens it acts as the user who
 * accepts: it taps the disclaimer's accept button, and on the permission screen it grants
 * storage and taps the button. Not part of the normal test run (pom.xml excludes it); see the
 * README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first launcher match, and throws if none exists.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // setComponent changes main itself and returns it, so from here on next and main are the
        // same Intent.
        Intent next = main.setComponent(new ComponentName(app, launcher.activityInfo.name));
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Activity activity = open(next);
            System.out.println(screen + ". " + activity.getClass().getName());
            System.out.println("   shows: " + texts(activity));
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // taken only once.
            next = shadowOf(activity).getNextStartedActivity();
            // The user acts only when a screen opened nothing by itself, so a screen's own timed
            // start is never cut short.
            if (next == null && activity instanceof Pex_Disclaim_activy) {
                System.out.println("   the user accepts");
                activity.findViewById(R.id.btn_accept).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            } else if (next == null && activity instanceof Pex_Permission_activy) {
                System.out.println("   the user grants storage and taps the button");
                // Granted before the click, so the click finds both permissions already held.
                shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.findViewById(R.id.click).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("No further screen opens.");
    }

    static Activity open(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // The splash waits 3 s (or for the ad to fail); let its timers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast holds only if the named class is an Activity. A missing class
            // becomes an IllegalStateException that fails the run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        String line = String.join(" | ", texts);
        // A line over 120 characters keeps its first 117 and adds "...", so every summary is at
        // most 120 characters.
        return line.length() > 120 ? line.substring(0, 117) + "..." : line;
    }

    static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
        // hidden or gone containers never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen's texts print on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
