package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.util.ArrayList;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.Pex_SelectOptionActivy;

import qb.RateDialog;

import tb.ContextInitializer;

import utils.AdController;
import utils.StoragePaths;

public class Pex_HomeActivity extends AppCompatActivity {
    public Intent createIntent;
    public ImageView createButton;
    public ImageView albumButton;
    public ImageView settingsButton;
    public boolean backPressedOnce = false;
    public SharedPreferences prefs;
    public String rateChoice;
    public String laterChoice;
    public String noChoice;
    public Pex_GlobalClass app;
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();
    public Intent selectOptionIntent;
    public Context context;
    public NativeAd nativeAd;

    /**
     * Hashes the first string with MD5 (16 bytes) and the second with SHA-256 (32 bytes), then
     * passes both digests to decryptAes in that order with the data. getBytes uses the platform's
     * default charset, so the same strings must encode the same way to give the same digests.
     */
    public static byte[] deriveKeyAndDecrypt(String str, String str2, byte[] bArr) throws Exception {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        instance.update(str.getBytes());
        byte[] digest = instance.digest();
        MessageDigest instance2 = MessageDigest.getInstance("SHA-256");
        instance2.update(str2.getBytes());
        return Pex_SplashActivy.decryptAes(digest, instance2.digest(), bArr);
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_afterspash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The static selection list is emptied each time home is created, so no older selection
        // carries into a new one.
        selectedImagePaths.clear();
        LinearLayout ad_view = (LinearLayout) findViewById(R.id.ad_view);
        this.createButton = (ImageView) findViewById(R.id.ll_Create);
        this.albumButton = (ImageView) findViewById(R.id.ll_album);
        this.settingsButton = (ImageView) findViewById(R.id.image_seting);
        app = Pex_GlobalClass.getInstance();
        this.context = this;
        new ContextInitializer(this.context);
        clearSelectedImages();


        app.initAds(this);


        new AdLoader.Builder(this, getString(R.string.native_banner))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // If the activity is already destroyed when the ad arrives, the ad is
                        // released here. Otherwise it is kept until onDestroy.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        Pex_HomeActivity.this.nativeAd = nativeAd;

                        TemplateViewMain templateViewMain = findViewById(R.id.my_template);
                        templateViewMain.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                        templateViewMain.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                        templateViewMain.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {

                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build()
                .loadAd(new AdRequest.Builder()
                        .build());


        // The keys "rate", "true" and "no" hold the user's earlier answers to the rating prompt.
        // The back-press logic reads them.
        prefs = getSharedPreferences("animVideosPref",
                Context.MODE_PRIVATE);

        if (prefs.contains("rate")) {
            // sharedPref loading
            rateChoice = prefs.getString("rate", null);
            Log.d("check sharedPref1", String.valueOf(rateChoice));
        }
        if (prefs.contains("true")) {
            // sharedPref loading
            laterChoice = prefs.getString("true", null);
            Log.d("check sharedPref2", String.valueOf(laterChoice));
        }


        if (prefs.contains("no")) {
            // sharedPref loading
            noChoice = prefs.getString("no", null);
            Log.d("check sharedPref2", String.valueOf(noChoice));
        }

        if ("rateThisApp".equals(rateChoice) || "latterThisApp".equals(laterChoice)) {


        } else if ("noThisApp".equals(noChoice)) {
        }


        createButton.setOnClickListener(view -> onCreateClick(view));
        albumButton.setOnClickListener(view -> onAlbumClick(view));
        settingsButton.setOnClickListener(view -> onSettingsClick(view));


    }

    private void onCreateClick(View view) {
        openSelectOption();
    }

    private void onAlbumClick(View view) {
        openCreations();
    }

    private void onSettingsClick(View view) {
        startActivity(new Intent(getApplicationContext(), Pex_Setting_Activy.class));
    }

    public void openCreations() {
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        File file = new File(absolutePath, "AnimationEffect_VideoMaker");

        // The folder is created if missing, so list() below returns an empty array rather than
        // null for a plain missing folder.
        if (!file.exists()) {
            file.mkdirs();
        }

        String[] list = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {

                // Only names ending in lowercase ".mp4" count as created videos.
                return name.endsWith(".mp4");
            }
        });
        // A null list (not a directory, or an I/O error) returns silently, with no toast.
        if (list == null) {
            return;
        }
        if (list.length < 1) {
            Toast.makeText(this, "No any videos created!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.createIntent = new Intent(this, Pex_Creation_Activy.class);
        this.createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(this.createIntent);

    }


    public void openSelectOption() {

        selectOptionIntent = new Intent(this, Pex_SelectOptionActivy.class);
        selectOptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(selectOptionIntent);
    }


    public void showRateDialog() {

        RateDialog rateDialog = new RateDialog(this, true);
        rateDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The picked images are emptied and their paths replaced with a new list on every return
        // to home, so each new creation starts with nothing picked.
        this.app.getSelectedImages().clear();
        Pex_GlobalClass.selectedPaths = new ArrayList();
        AdController.saveFolders(null, this);
        AdController.saveSelectedImages(null, this);
        AdController.saveSelectedPaths(null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


    /**
     * A first press only arms a 2000 ms window. A second press inside it either shows the rate
     * dialog or closes every activity in the task, depending on the stored answer.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {

            if ("rateThisApp".equals(rateChoice) || "laterThisApp".equals(laterChoice) || "noThisApp".equals(noChoice)) {
                // "Later" asks again on each double press. "No" and "rate" exit without asking.
                if ("laterThisApp".equals(laterChoice)) {
                    showRateDialog();

                    return;
                } else if ("noThisApp".equals(noChoice)) {
                    finishAffinity();

                    return;
                } else if ("rateThisApp".equals(rateChoice)) {
                    finishAffinity();

                    return;
                } else {
                    return;
                }
            } else {

                // No stored answer, so the rate dialog is shown in place of exiting.
                showRateDialog();
                return;
            }
        }
        this.backPressedOnce = true;
        Toast.makeText(getApplicationContext(), "Please click Again", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Pex_HomeActivity.this.backPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Deletes the files directly inside .SelectedImage under the storage root. Subfolders that are
     * not empty are left in place, since File.delete does not recurse.
     */
    public final void clearSelectedImages() {
        new AdController(this.context);
        String str = null;
        try {
            str = "" + this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File file = new File(StoragePaths.baseDir, ".SelectedImage");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File delete : files) {
                    delete.delete();
                }
            }
        }
    }
}
