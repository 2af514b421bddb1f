/*
 * Shows a newly made video from the filepath extra, registers it with the media scanner, plays it,
 * loads one native ad and empties the temporary video folder. Where the user goes next depends on
 * isFromBackPressed, which is read from the backpressed extra. When it is true, back only finishes
 * this screen; otherwise Pex_HomeActivity is started and finishAffinity closes the current task's
 * stack. Share buttons scan the file again and send it through a chooser that is either open or
 * limited to one package.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateViewNative2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.potyvideo.library.AndExoPlayerView;

import java.io.File;
import java.util.Random;

import mirivex.animationeffect.loveeffect.photoanimation.R;

public class Pex_VideoView_Activy extends AppCompatActivity implements View.OnClickListener {

    public AndExoPlayerView myPlayer;
    public String filepath;
    public ImageView iv_share;
    public ImageView whatsapp, facebook, instagram, more_share;
    public NativeAd nativeAd;
    /**
     * Stays false unless the launching intent carries backpressed set to true. It decides both the
     * back-icon path and the system back path.
     */
    public boolean isFromBackPressed = false;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_video_new);

        this.myPlayer = findViewById(R.id.ae_videoplayer);
        // The launching intent must carry the filepath extra, since new File(null) throws
        // NullPointerException.
        filepath = new File(getIntent().getStringExtra("filepath")).getAbsolutePath();

        LinearLayout ad_view = findViewById(R.id.ad_view);

        whatsapp = findViewById(R.id.imageWp);
        facebook = findViewById(R.id.imageFb);
        instagram = findViewById(R.id.imageInsta);
        more_share = findViewById(R.id.imageSharel);

        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("backpressed", false)) {
            // This line runs only when the extra is already true, so it always stores true.
            this.isFromBackPressed = getIntent().getBooleanExtra("backpressed", false);

        }
        MediaScannerConnection.scanFile(this, new String[]{filepath}, new String[]{"video/*"},
                null);
        new Random().nextInt(3);

        iv_share = findViewById(R.id.iv_share);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections enabled, which replaces any VM policy set
        // earlier in the process.
        StrictMode.setVmPolicy(builder.build());

        // Playback starts from this path before the temp folder is cleared, so a file inside
        // Temp_videos would be deleted by deleteTempVideos.
        myPlayer.setSource(filepath);
        // The ad unit id comes from the native_banner string resource. A failed load runs an empty
        // callback, so the template keeps whatever it showed before.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, getString(R.string.native_banner));
        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // An ad that arrives after this activity is destroyed is released unused.
                        // Otherwise it is kept until onDestroy.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        Pex_VideoView_Activy.this.nativeAd = nativeAd;
                        TemplateViewNative2 template = findViewById(R.id.my_template);
                        template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                        template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                        template.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build().loadAd(new AdRequest.Builder().build());

        deleteTempVideos();
        iv_share.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: opened with backpressed set to true, the icon only finishes this
                // screen. Opened without that extra, Pex_HomeActivity is started, and
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                if (isFromBackPressed) {
                    finish();
                } else {
                    Intent intent = new Intent(Pex_VideoView_Activy.this, Pex_HomeActivity.class);
                    startActivity(intent);
                    finish();
                    finishAffinity();
                }

            }
        });
        getRateAsPreference(this).booleanValue();

        // Each of the three app buttons passes a fixed package name, which limits the chooser to
        // that one app.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoView_Activy.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.whatsapp");

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoView_Activy.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.facebook.katana");


            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoView_Activy.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.instagram.android");

            }
        });

        more_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoView_Activy.this.filepath);
                shareVideo(file.getAbsolutePath());
            }
        });

    }


    /**
     * Reads checkRateas from the private Rate_As preferences and returns true when the key has
     * never been written.
     */
    public static Boolean getRateAsPreference(Activity activity) {
        return Boolean.valueOf(activity.getSharedPreferences("Rate_As", Context.MODE_PRIVATE).getBoolean("checkRateas", true));
    }

    /**
     * Removes only the direct entries of files/<app_name>/Temp_videos in internal storage, and the
     * folder itself stays. Results of delete are not checked, so a subdirectory that still holds
     * files stays in place.
     */
    public final void deleteTempVideos() {
        String path = getFilesDir().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + "Temp_videos";
        final File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (final File file : files) {
                file.delete();
            }
        }

    }

    /**
     * The Uri put into EXTRA_STREAM is the one the scanner returns to the callback. This intent
     * gets only NEW_DOCUMENT and no read-grant flag.
     */
    public void shareVideo(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String str, Uri uri) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/*");

                intent.putExtra("android.intent.extra.TEXT", "Animation Effect Video Maker " + "\n\n" + "https://play.google.com/store/apps/details?id=" + Pex_VideoView_Activy.this.getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                Pex_VideoView_Activy.this.startActivity(Intent.createChooser(intent, "Share Video"));
            }
        });
    }

    /**
     * setFlags clears any earlier flags, so the read grant is set before NEW_DOCUMENT is added.
     * setPackage then limits the chooser to packageName.
     */
    public void shareVideoTo(String filePath, String packageName) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String str, Uri uri) {
                Intent intent = new Intent("android.intent.action.SEND");

                intent.setType("video/*");
                intent.putExtra("android.intent.extra.TEXT", "Animation Effect Video Maker " + "\n\n" + "https://play.google.com/store/apps/details?id=" + Pex_VideoView_Activy.this.getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                Pex_VideoView_Activy.this.startActivity(Intent.createChooser(intent, "Share Video"));
            }
        });

    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Releases the ad kept by onNativeAdLoaded; the field is still null if no ad arrived
        // before destruction.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Like the back icon: goes to Pex_HomeActivity unless the "backpressed" extra was true.
     */
    public void onBackPressed() {
        // finishAffinity already finishes this activity, but finish and super.onBackPressed still
        // run on both paths.
        if (!isFromBackPressed) {
            startActivity(new Intent(Pex_VideoView_Activy.this, Pex_HomeActivity.class));
            finishAffinity();
        }
        finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        File file = new File(Pex_VideoView_Activy.this.filepath);

        // Only iv_share has this activity registered as its click listener, so only that view
        // reaches this method.
        if (v.getId() == R.id.iv_share) {
            shareVideo(file.getAbsolutePath());
        }
    }
}
