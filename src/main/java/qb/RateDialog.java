/*
 * Builds a title-less dialog from a layout and fills its message with the app name. All three
 * buttons go to one click handler, which stores the answer, opens the store page for "Rate Now",
 * dismisses the dialog and, when finishOnAnswer is set, finishes the activity's task affinity.
 */
package qb;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * Asks for a rating: "Rate Now" opens the app's store page, "Later" asks again next time, "No"
 * never asks again. The answer is stored in the "animVideosPref" preferences, where the home
 * screen reads it: key "rate" = "rateThisApp", key "true" = "laterThisApp" or key "no" =
 * "noThisApp" (one answer at a time).
 */
public class RateDialog extends Dialog implements View.OnClickListener {

    public static final String PREFS = "animVideosPref";

    private final Activity activity;
    /** When set, the dialog stands in for leaving the app: any answer closes it. */
    private final boolean finishOnAnswer;

    public RateDialog(Activity activity, boolean finishOnAnswer) {
        super(activity);
        this.activity = activity;
        this.finishOnAnswer = finishOnAnswer;
        // Must precede setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        ((TextView) findViewById(R.id.rate_message)).setText(
                activity.getString(R.string.rate_message, activity.getString(R.string.app_name)));
        findViewById(R.id.rate_now).setOnClickListener(this);
        findViewById(R.id.rate_later).setOnClickListener(this);
        findViewById(R.id.rate_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rate_now) {
            storeAnswer("rate", "rateThisApp");
            openStorePage();
        } else if (id == R.id.rate_later) {
            storeAnswer("true", "laterThisApp");
        } else {
            storeAnswer("no", "noThisApp");
        }
        dismiss();
        if (finishOnAnswer) {
            activity.finishAffinity();
        }
    }

    private void storeAnswer(String key, String value) {
        // All three keys are removed before one is written, so only the latest answer remains.
        // apply writes asynchronously.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove("rate").remove("true").remove("no")
                .putString(key, value)
                .apply();
    }

    private void openStorePage() {
        try {
            // The listing URL is built from the package name. If nothing can open it, the error is
            // printed and the dialog still closes.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
