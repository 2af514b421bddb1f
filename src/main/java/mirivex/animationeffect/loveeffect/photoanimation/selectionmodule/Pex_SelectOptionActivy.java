/*
 * Shows a screen with three choices (one photo, several photos or a video) and sends the chosen
 * media on to the next screen. A single photo goes through the system picker with code 445, then a
 * square uCrop pass into the cache, then the image editor. Several photos go to Pex_GalleryActivy
 * after the shared selection in Pex_GlobalClass and AdController is reset. A video goes through
 * the picker with code 444 to Pex_VideoPreviewActivy with its path and duration. When the shared
 * interstitial is loaded, it is shown first and the next screen starts from its dismiss or failure
 * callback.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.yalantis.ucrop.UCrop;

import music.MusicTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.activity.ImageEditorLauncher;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_HomeActivity;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_SelectEffect_Activy;

import pl.aprilapps.easyphotopicker.EasyImage;

import utils.AdController;
import util.FileUtils;

public class Pex_SelectOptionActivy extends AppCompatActivity {

    public ImageView imageSingle, imageMultiple;
    public ImageView imageVideo;
    /**
     * Kept as a field because the interstitial callbacks run after the click handler has returned,
     * and they still need to start this same gallery Intent.
     */
    public Intent galleryIntent;
    /**
     * Last file chosen for cropping, set in onActivityResult from the picker path or from
     * EasyImage.
     */
    public File selectedFile;
    /**
     * Name of the crop output inside getCacheDir(). Every crop writes to this same file, so a new
     * crop replaces the previous result.
     */
    public static String cropFileName = "CropImage.jpg";
    public ProgressDialog progressDialog;
    /**
     * Application-wide holder shared with other screens. This screen reads and resets its
     * interstitialAd, its selection list, its music state and its theme.
     */
    public Pex_GlobalClass pex_globalClass;

    /**
     * Base64 input for decrypt, which onResume uses to build the video save path.
     */
    public static String encryptedKey = "+E2hIqst3ZzLUt6Y47OQBG+yo8FcEUqZtp9kDGMhPD/+k++N17qZAy8suuAm5QIR";


    /**
     * Base64-decodes the encrypted text as UTF-8 bytes and passes the bytes to
     * Pex_HomeActivity.deriveKeyAndDecrypt with the package name in both key positions. The output
     * bytes are read back as a UTF-8 string, and any failure propagates as Exception.
     */
    public static String decrypt(String seed, String cleartext, String encrypted) throws Exception {
        byte[] rawKey = Pex_HomeActivity.deriveKeyAndDecrypt(cleartext, cleartext, Base64.decode(encrypted.getBytes("UTF-8"), Base64.DEFAULT));
        byte[] result = rawKey;
        return new String(result, "UTF-8");
    }

    /**
     * Sets the layout and the progress dialog, starts one native ad load, and wires the three
     * option buttons. No picking starts until a button is tapped.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pex_activy_select_option);
        this.pex_globalClass = Pex_GlobalClass.getInstance();
        initProgressDialog();
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_view);

        final AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_banner))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The ad can arrive after the activity is gone. In that case it is
                        // destroyed instead of being bound to views that no longer show.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        TemplateViewMain template = findViewById(R.id.my_template);
                        // The shimmer placeholder is swapped for the real ad layout only when an
                        // ad arrives. The failure listener below is empty, so on failure the
                        // placeholder stays.
                        template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                        template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                        template.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

        this.imageSingle = (ImageView) findViewById(R.id.imageSingle);
        this.imageSingle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets the gallery limits to exactly one, although this button opens the system
                // picker rather than Pex_GalleryActivy.
                Pex_GalleryActivy.minSelection = 1;
                Pex_GalleryActivy.maxSelection = 1;
                // Below API 23 there are no runtime permissions, so the picker opens at once. From
                // API 23 on, a missing storage grant only sends the request with code 1, and the
                // picker does not open on that tap.
                if (Build.VERSION.SDK_INT < 23) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 445);
                } else if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Pex_SelectOptionActivy.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                } else {
                    Pex_GlobalClass.pickerFlag = false;
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Image"), 445);
                }
            }
        });
        this.imageMultiple = (ImageView) findViewById(R.id.imageMultiple);
        this.imageMultiple.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Pex_SelectOptionActivy.this.galleryIntent = new Intent(Pex_SelectOptionActivy.this, Pex_GalleryActivy.class);
                Pex_SelectOptionActivy.this.galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new AdController(Pex_SelectOptionActivy.this.getApplicationContext());
                Pex_SelectOptionActivy.this.pex_globalClass.getSelectedImages().clear();
                // The shared selection is emptied and a fresh path list replaces the old one, so
                // nothing from an earlier session carries into the gallery.
                Pex_GlobalClass.selectedPaths = new ArrayList<>();
                // Each saver is given null for folders, images and paths, which matches the reset
                // of the in-memory lists above.
                AdController.saveFolders(null, Pex_SelectOptionActivy.this);
                AdController.saveSelectedImages(null, Pex_SelectOptionActivy.this);
                AdController.saveSelectedPaths(null, Pex_SelectOptionActivy.this);
                // In multiple mode the gallery takes between 2 and 8 images.
                Pex_GalleryActivy.minSelection = 2;
                Pex_GalleryActivy.maxSelection = 8;
                Pex_GlobalClass.pickerFlag = false;
                // Music chosen in an earlier session is dropped, so the new project starts with
                // none.
                Pex_GlobalClass.getInstance().setMusicData(null);
                Pex_GlobalClass.getInstance().musicSelected = false;
                // If an interstitial is ready, it is shown and the gallery waits for the ad
                // callbacks. Otherwise the gallery starts at once below.
                if (Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd != null) {
                    Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd.show(Pex_SelectOptionActivy.this);
                    Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A shown ad can't be reused, so the reference is cleared and a new
                            // one is requested before the gallery opens.
                            Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                            Pex_SelectOptionActivy.this.pex_globalClass.loadInterstitialAd();
                            Pex_SelectOptionActivy.this.startActivity(Pex_SelectOptionActivy.this.galleryIntent);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad shows, so another tap finds null and
                            // cannot show the same ad again.
                            Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show still reloads and starts the gallery, the same as a
                            // dismiss.
                            Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                            Pex_SelectOptionActivy.this.pex_globalClass.loadInterstitialAd();
                            Pex_SelectOptionActivy.this.startActivity(Pex_SelectOptionActivy.this.galleryIntent);
                        }
                    });
                    return;
                }
                Pex_SelectOptionActivy.this.startActivity(Pex_SelectOptionActivy.this.galleryIntent);
            }
        });
        this.imageVideo = (ImageView) findViewById(R.id.imageVideoe);
        this.imageVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                // Uses the same permission gating as the single-image button. Code 444 marks the
                // result as a video, and the gallery limits and the picker flag are left
                // unchanged.
                if (Build.VERSION.SDK_INT < 23) {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("video/*");
                    Pex_SelectOptionActivy.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
                } else if (ContextCompat.checkSelfPermission(Pex_SelectOptionActivy.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Pex_SelectOptionActivy.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                } else {
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("video/*");
                    Pex_SelectOptionActivy.this.startActivityForResult(Intent.createChooser(intent, "Select Video"), 444);
                }
            }
        });
    }

    public void onResume() {
        try {
            // The save path is the decrypted prefix plus AnimationEffectVideo/. If decryption
            // throws, the trace is printed and the field keeps whatever value it had before.
            Pex_GlobalClass.videoSavePath = decrypt(getPackageName().toUpperCase(), getPackageName(), encryptedKey) + "AnimationEffectVideo/";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On every return to this screen the theme is forced back to MusicTrack.Shine and Glide's
        // memory cache is emptied, before super.onResume runs.
        Pex_GlobalClass.getInstance().selectedTheme = MusicTrack.Shine;
        com.bumptech.glide.Glide.get(this).clearMemory();
        this.pex_globalClass.setCurrentTheme(Pex_GlobalClass.getInstance().selectedTheme.toString());
        super.onResume();
    }

    /**
     * Builds a spinner-style dialog titled Please Wait and stores it in progressDialog.
     */
    public final void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Please Wait");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Gives the crop screen a black status bar, toolbar and active controls with white toolbar
     * icons, and has it compress the result as JPEG.
     */
    public final UCrop applyCropOptions(UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setActiveControlsWidgetColor(Color.parseColor("#000000"));
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        return uCrop.withOptions(options);
    }

    /**
     * Locks the crop to a 1:1 ratio and caps the output at 1440 by 1440 pixels. For example, a
     * 4000 by 3000 photo is cut to a square and scaled to at most 1440 on a side.
     */
    public final UCrop applySquareCrop(UCrop uCrop) {
        return uCrop.withAspectRatio(1.0f, 1.0f).withMaxResultSize(1440, 1440);
    }

    /**
     * UCrop.getError reads the Throwable that uCrop put in the result Intent, and its message goes
     * to logcat under the tag Photos to Collage.
     */
    public final void logCropError(Intent intent) {
        Log.i("Photos to Collage", UCrop.getError(intent).getMessage());
    }

    /**
     * A null output Uri does nothing. Otherwise the editor opens with the file path of the cropped
     * image. When an interstitial is loaded, the editor opens behind it, with the same clear,
     * reload and continue steps as the multiple-photo button.
     */
    public final void handleCropResult(Intent intent) {
        final Uri resultUri = UCrop.getOutput(intent);
        if (resultUri != null) {
            if (this.pex_globalClass.interstitialAd != null) {
                this.pex_globalClass.interstitialAd.show(this);
                this.pex_globalClass.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                        Pex_SelectOptionActivy.this.pex_globalClass.loadInterstitialAd();
                        ImageEditorLauncher.forImage(resultUri.getPath()).launch(Pex_SelectOptionActivy.this);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Pex_SelectOptionActivy.this.pex_globalClass.interstitialAd = null;
                        Pex_SelectOptionActivy.this.pex_globalClass.loadInterstitialAd();
                        ImageEditorLauncher.forImage(resultUri.getPath()).launch(Pex_SelectOptionActivy.this);
                    }
                });
                return;
            }

            ImageEditorLauncher.forImage(resultUri.getPath()).launch(Pex_SelectOptionActivy.this);
        }
    }

    /**
     * Only the first file is cropped, and an empty list throws IndexOutOfBoundsException from
     * get(0). Source and destination are file Uris, and start launches uCrop for a result that
     * comes back as UCrop.REQUEST_CROP.
     */
    public void startCrop(List<File> filesToCrop) {
        Uri sourceUri = Uri.fromFile(filesToCrop.get(0));
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), cropFileName)));
        applyCropOptions(applySquareCrop(uCrop)).start(this);
    }



    /**
     * Routes each finished pick or crop by request code: crop output to the editor, 444 to the
     * video preview, 445 to cropping, 1111 to the effect screen, and any other code to EasyImage.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code skip this routing.
        if (resultCode == RESULT_OK) {
            // uCrop has finished, so the cropped file goes on to the editor.
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == 444) {
                // FileUtils.getPath turns the returned Uri into a file path. When it gives null,
                // the duration is still read but no preview starts.
                String videoPath = FileUtils.getPath(this, data.getData());
                // The duration is in milliseconds from the media metadata, and stays 0 when the
                // result has no Uri or the metadata has no duration.
                long videoDuration = 0;
                if (data.getData() != null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // setDataSource takes the context and the Uri itself, so reading the duration
                    // does not depend on the path conversion above.
                    retriever.setDataSource(this, data.getData());
                    String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (durationText != null) {
                        videoDuration = Long.parseLong(durationText);
                    }
                    // release() declares IOException on current SDKs.
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
                // The preview receives the path and the duration in milliseconds under the extras
                // path and duration. For example, a 12.5 second clip arrives as 12500.
                if (videoPath != null) {
                    Intent intent = new Intent(this, Pex_VideoPreviewActivy.class);
                    intent.putExtra("path", videoPath);
                    intent.putExtra("duration", videoDuration);
                    startActivity(intent);
                }
            } else if (requestCode == 445) {
                // The picked image becomes selectedFile and is sent to cropping as a one-item
                // list, so startCrop always receives exactly one file here.
                String filePath = FileUtils.getPath(this, data.getData());
                if (filePath != null) {
                    selectedFile = new File(filePath);
                    startCrop(Collections.singletonList(selectedFile));
                }
            } else if (requestCode != 1111) {
                // Every code other than those matched above and 1111 is passed to EasyImage, which
                // handles the results of its own camera and gallery requests.
                EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {

                    @Override
                    public void onImagePickerError(Exception error, EasyImage.ImageSource source, int type) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                            // A cancelled camera capture can leave an empty photo file behind, so
                            // that file is deleted.
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(Pex_SelectOptionActivy.this);
                            if (photoFile != null) {
                                photoFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                        selectedFile = imageFiles.get(type);
                        startCrop(Collections.singletonList(selectedFile));
                    }
                });
            } else {
                // Code 1111 expects a string extra named ImgPath. It is forwarded as
                // processedImagePath to Pex_SelectEffect_Activy.
                String result = data.getExtras().getString("ImgPath");
                Intent effectIntent = new Intent(this, Pex_SelectEffect_Activy.class);
                effectIntent.putExtra("processedImagePath", result);
                startActivity(effectIntent);
            }
        }
        // The crop error is only logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            // This check stands apart from the RESULT_OK chain because uCrop reports a failure
            // with its own result code, and data then carries the error.
            logCropError(data);
        }
    }
}
