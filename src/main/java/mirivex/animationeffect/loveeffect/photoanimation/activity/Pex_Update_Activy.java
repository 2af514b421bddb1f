/*
 * Shows the installed version name and looks for a newer release in two independent ways. The Play
 * Core AppUpdateManager is queried once from onCreate through checkForUpdate, which may launch an
 * update flow, and again on every onResume, which only resumes a flow already under way; both use
 * request code 101. In parallel, VersionCheckTask reads the store details page on a background
 * thread. Its onPostExecute closes the loading dialog opened in onCreate and sets tv_ans visible
 * or gone by comparing versions. The remaining taps open the privacy policy screen or go back.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.io.IOException;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;

public class Pex_Update_Activy extends AppCompatActivity {
    /**
     * Set in onCreate and again in onResume. It is passed to startUpdateFlowForResult as the
     * activity that receives the flow's result.
     */
    public Pex_Update_Activy activity;
    public Context context;
    public AppUpdateManager appUpdateManager;
    public TextView tv_pri, tv_version;
    public TextView tv_ans;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.pex_app_update);
        // Must exist before checkForUpdate runs. onResume also dereferences it, so it has to be
        // set in onCreate.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        checkForUpdate();

        tv_version = (TextView) findViewById(R.id.tvVersion);
        // tv_ans must be bound before VersionCheckTask starts, because onPostExecute changes its
        // visibility.
        tv_ans = (TextView) findViewById(R.id.tvAns);
        tv_pri = (TextView) findViewById(R.id.tvpri);
        // Called before the version task starts. VersionCheckTask.onPostExecute calls
        // Pex_GlobalClass.dismissLoading() when the task ends.
        Pex_GlobalClass.showLoading(Pex_Update_Activy.this, "Loading...");
       
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName is both displayed and later compared, ignoring case, with the version text
        // read from the store page.
        String currentVersion = info.versionName;
        tv_version.setText(currentVersion);
        Log.e("currentVersion", "---" + currentVersion);
        // The execute call passes no params; doInBackground builds its URL only from the package
        // name of the context given here.
        new Pex_Update_Activy.VersionCheckTask(currentVersion, Pex_Update_Activy.this).execute();

        tv_pri.setOnClickListener(this::openPrivacyPolicy);

        findViewById(R.id.ic_back).setOnClickListener(this::onBackIconClicked);

    }

    private void openPrivacyPolicy(View view){
        Intent intent = new Intent(context, Pex_PrivacyPolicyActivy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onBackIconClicked(View view){
        onBackPressed();
    }

    /**
     * Registers the listeners for a single update-info query: success goes to
     * startUpdateIfAvailable and failure to onUpdateCheckError. The try only catches exceptions
     * thrown while the listeners are being registered. A failure of the query itself arrives later
     * through onFailure.
     */
    public void checkForUpdate() {

        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                public final void onSuccess(AppUpdateInfo info) {
                    Pex_Update_Activy.this.startUpdateIfAvailable(info);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    Pex_Update_Activy.this.onUpdateCheckError(exc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every onResume. Only when updateAvailability() equals 3 does it start the same flow
     * as startUpdateIfAvailable, with type 1 and request code 101.
     */
    @SuppressLint("WrongConstant")
    public void resumeInterruptedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 101);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the failure, then ends the same way as the path where no update is found.
     */
    public void onUpdateCheckError(Exception exc) {
        exc.printStackTrace();
        onUpdateCheckDone();
    }


    /**
     * Launches the flow only when updateAvailability() is 2 and type 1 is allowed; every other
     * case ends in onUpdateCheckDone. If a SendIntentException is thrown, it is only logged and
     * onUpdateCheckDone is not reached.
     */
    @SuppressLint("WrongConstant")
    public void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() != 2 || !appUpdateInfo.isUpdateTypeAllowed(1)) {
            onUpdateCheckDone();
            return;
        }
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, activity, 101);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the code passed to startUpdateFlowForResult is handled here. Any result code,
        // RESULT_OK or not, ends in onUpdateCheckDone.
        if (requestCode != 101) {
            return;
        }
        if (resultCode != RESULT_OK) {
            onUpdateCheckDone();
        } else {
            onUpdateCheckDone();
        }
    }

    /**
     * Empty, so finishing the update check, by any path, has no further effect on this screen.
     */
    public final void onUpdateCheckDone() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 100 and 101 with a first grant result of PERMISSION_GRANTED are matched,
        // but nothing happens for either.
        if (requestCode != 100) {
            if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = this;
        // Unlike checkForUpdate, no failure listener is registered here, so a failed query runs
        // nothing.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public final void onSuccess(AppUpdateInfo info) {
                Pex_Update_Activy.this.resumeInterruptedUpdate(info);
            }
        });
    }


    /**
     * Declared as an inner class so onPostExecute can reach the activity's tv_ans. Its own context
     * field shadows the activity field of the same name.
     */
    public  class VersionCheckTask extends AsyncTask<String, String, JSONObject> {
        public String latestVersion;
        public String currentVersion;
        public Context context;

        public VersionCheckTask(String currentVersion, Context context1) {
            this.currentVersion = currentVersion;
            this.context = context1;
        }

        @Override
        public JSONObject doInBackground(String... params) {
            try {
                // The selector depends on the store page layout. On IOException, or when nothing
                // on the page matches, latestVersion stays null and tv_ans is shown. The returned
                // JSONObject is always empty; the result is passed only through latestVersion.
                Element version = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first();
                if (version != null) {
                    // ownText takes only the element's direct text and leaves out text held in
                    // child elements.
                    latestVersion = version.ownText();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // The dialog is dismissed before the result is checked, so it closes on every outcome,
            // including a failed page load.
            Pex_GlobalClass.dismissLoading();
            if (latestVersion != null) {
                Log.e("latestversion", currentVersion + "---" + latestVersion);
                // Example: installed "1.2" and scraped "1.2" match, so tv_ans becomes visible.
                // Installed "1.2" and scraped "1.3" differ, so tv_ans is hidden.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    tv_ans.setVisibility(View.GONE);
                } else {
                    tv_ans.setVisibility(View.VISIBLE);
                }
            } else {
                tv_ans.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }
}
