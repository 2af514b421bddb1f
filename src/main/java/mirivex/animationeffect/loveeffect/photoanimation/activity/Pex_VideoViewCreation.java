/*
 * Plays a finished video whose path comes from the filepath extra, loads one native ad into a
 * template view, empties the app's temporary video folder and offers sharing. Every share button
 * passes the same absolute path to shareVideo or shareVideoTo. Both methods first ask
 * MediaScannerConnection to scan the file, and only inside the scan callback do they build the
 * SEND intent, using the content Uri the scanner returns. The loaded ad is held in nativeAd and
 * released in onDestroy. Back, from the icon or the system, only finishes this screen.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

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

public class Pex_VideoViewCreation extends AppCompatActivity implements View.OnClickListener {

    public AndExoPlayerView myPlayer;
    public String filepath;
    public ImageView iv_share;
    public ImageView whatsapp, facebook, instagram, more_share;
    public NativeAd nativeAd;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_video_new2);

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
          getIntent().getBooleanExtra("backpressed", false);

        }

        new Random().nextInt(3);

        iv_share = findViewById(R.id.iv_share);
        // Installs a VM policy built with no detections enabled, which replaces any VM policy set
        // earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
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
                       Pex_VideoViewCreation.this.nativeAd = nativeAd;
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
        // Playback starts from this path before the temp folder is cleared, so the played file
        // must not live inside Temp_videos, or deleteTempVideos would delete it.
        myPlayer.setSource(filepath);
        deleteTempVideos();
        iv_share.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each of the three app buttons passes a fixed package name, which limits the chooser to
        // that one app.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoViewCreation.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.whatsapp");

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoViewCreation.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.facebook.katana");


            }
        });
        instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoViewCreation.this.filepath);

                shareVideoTo(file.getAbsolutePath(), "com.instagram.android");

            }
        });

        more_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(Pex_VideoViewCreation.this.filepath);
                shareVideo(file.getAbsolutePath());
            }
        });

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
     * The scan must finish before sharing, because the content Uri put into EXTRA_STREAM is the
     * one the scanner hands back to this callback.
     */
    public void shareVideo(String filePath) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String str, Uri uri) {
                Intent intent = new Intent("android.intent.action.SEND");

                intent.setType("video/*");

                intent.putExtra("android.intent.extra.TEXT", "Animation Effect Video Maker " + "\n\n" + "https://play.google.com/store/apps/details?id=" + Pex_VideoViewCreation.this.getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uri);
                // setFlags replaces all existing flags, so the read grant is set first and
                // NEW_DOCUMENT is then OR-ed in; reversing the two calls would drop the
                // NEW_DOCUMENT flag.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                Pex_VideoViewCreation.this.startActivity(Intent.createChooser(intent, "Share Video"));
            }
        });
    }

    /**
     * Works like shareVideo, except that setPackage restricts the SEND intent to packageName. When
     * that package is not installed, the chooser has no target to offer.
     */
    public void shareVideoTo(String filePath, String packageName) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String str, Uri uri) {
                Intent intent = new Intent("android.intent.action.SEND");

                intent.setType("video/*");
                intent.putExtra("android.intent.extra.TEXT", "Animation Effect Video Maker " + "\n\n" + "https://play.google.com/store/apps/details?id=" + Pex_VideoViewCreation.this.getPackageName());
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                Pex_VideoViewCreation.this.startActivity(Intent.createChooser(intent, "Share Video"));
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
     * Back always just closes this screen, without the home redirect that Pex_VideoView_Activy
     * uses.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Only iv_share has this activity registered as its click listener, so only that view
        // reaches this method.
        File file = new File(Pex_VideoViewCreation.this.filepath);

        if (v.getId() == R.id.iv_share) {
            shareVideo(file.getAbsolutePath());
        }
    }
}
