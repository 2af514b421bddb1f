package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.service.PexImageCreatorService;

import utils.StoragePaths;

/**
 * Shows a progress screen while PexImageCreatorService runs. The last preview frame is written to
 * disk first, and the service is started after that.
 */
public class Pex_Progress_Activy extends AppCompatActivity{

    /**
     * Static so finishProgress can close this screen from elsewhere. It always points to the most
     * recently created instance.
     */
    public static Activity progressActivity;
    public static TextView subtitleView;
    public Bitmap lastFrameBitmap;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }



    /**
     * Does nothing until an instance has been created.
     */
    public static void finishProgress(){
        if (progressActivity != null)
            progressActivity.finish();
    }



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_progress);
        progressActivity = this;
        Pex_GlobalClass.isMakingVideo = true;

        // When the preview holds no bitmap, the field keeps its previous value, which is null on a
        // fresh instance.
        if (Pex_Preview_Activy.lastFrameBitmap != null){
            lastFrameBitmap = Pex_Preview_Activy.lastFrameBitmap;
        }

        subtitleView = (TextView) findViewById(R.id.dialog_sub);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.lottieProgress);
        animationView.setAnimation("vidloader.json");
        animationView.playAnimation();


        // Runs before the directory check below. The temp file goes straight into
        // StoragePaths.baseDir, not into the subdirectory. A screen recreated (e.g. turned) while
        // the service makes the video starts no second pass; one restored in a new process has no
        // frame, and saveAndStartService closes it.
        if (bundle == null || lastFrameBitmap == null)
            saveAndStartService();

        File file = new File(StoragePaths.baseDir, "AnimationEffectVideos");
        if (!file.exists())
            file.mkdir();


        LinearLayout linLay = (LinearLayout) this.findViewById(R.id.ad_view);

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_banner));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // An ad arriving after destruction is released before it reaches the template.
                if (isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                TemplateViewMain template = findViewById(R.id.my_template);
                // Only the success path swaps the shimmer placeholder for the ad view, so a failed
                // load leaves the placeholder showing.
                template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);

                template.setNativeAd(unifiedNativeAd);
            }
        }).withAdListener(new AdListener() {
            @Override

            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build())
                .build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void saveAndStartService(){
        // Without the preview's frame, or with the temp file unwritten, there is nothing to make
        // the video from: the screen closes and the service is not started.
        if (lastFrameBitmap == null || !saveBitmapToTemp(lastFrameBitmap)) {
            Pex_GlobalClass.isMakingVideo = false;
            finish();
            return;
        }
        // Start PexImageCreatorService
        Intent serviceIntent = new Intent(this, PexImageCreatorService.class);
        this.startService(serviceIntent);
    }

    /**
     * Overwrites bitmap_temp.png under StoragePaths.baseDir with a lossless PNG; the quality value
     * 100 is ignored for PNG. Returns whether the file was written; I/O errors are logged.
     */
    public final boolean saveBitmapToTemp(Bitmap bitmap) {
        File file = new File(StoragePaths.baseDir, "bitmap_temp.png");

        try {
            // Check if the file already exists, delete if necessary
            if (file.exists()) {
                file.delete();
            }

            // Save the bitmap into the file
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }



}
