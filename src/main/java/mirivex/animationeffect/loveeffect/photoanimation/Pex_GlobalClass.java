/*
 * Holds the app's shared state. Static fields hold settings and flags read by many screens;
 * instance fields, reached through getInstance, hold the slideshow's pictures, frames, theme and
 * music. onCreate runs before any screen: it stores the instance, reads the theme server's URL and
 * sets up the storage paths. The class also loads interstitials into interstitialAd, limits how
 * often they show with the "true"/"false" ad flag that a timer resets, and owns the single loading
 * dialog shown at a time.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;

import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;

import music.MusicTrack;

import utils.AppFolders;
import utils.StoragePaths;

/**
 * The application object: app-wide state shared by the screens and the services.
 */
public class Pex_GlobalClass extends Application {

    /** How long after an interstitial the ad flag stays "false". */
    public static final long AD_FLAG_RESET_MS = 30000;

    /**
     * Set in onCreate; null only before the application object has been created.
     */
    private static Pex_GlobalClass instance;

    /** The side of the square output video, in pixels: frames, snapshots and overlays use it. */
    public static final int videoWidth = 576;
    public static final int videoHeight = 576;

    /** Set while the preview must restart frame making (after a new pick). */
    public static boolean needRestart;
    /** Set to stop the running frame render (theme or speed changed); cleared before a new start. */
    public static volatile boolean isCreationStopped;
    /** Set by the progress screen: the next service start makes the video from the frames. */
    public static volatile boolean isMakingVideo;
    /** Set when leaving the single-photo editor, so the gallery and preview load afresh. */
    public static boolean reloadGallery;
    public static boolean reloadPreview;
    /** Decoded pictures kept in memory; emptied when an editor is left. */
    public static final HashMap<String, Bitmap> imageCache = new HashMap<>();
    /** The gallery's picks, in pick order (source paths). */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /** Cleared when a pick starts from the select-option screen. */
    public static boolean pickerFlag;
    /** Where the select-option screen's check puts videos. */
    public static String videoSavePath;
    /** The folder name of the theme chosen on the video screen. */
    public static String themeName;
    /** The loading dialog a screen shows while it waits, or null while none is shown. */
    private static ProgressDialog loadingDialog;
    /** The theme server: the theme list and the theme zips are under it (string theme_base_url). */
    public static String baseUrl;

    /** The next interstitial, or null while none is loaded. */
    public InterstitialAd interstitialAd;

    /** The music chosen for the video (set by the audio cutter), or null. */
    private MusicData musicData;

    /** "true" while an interstitial may be shown, "false" in the pause after one. */
    private String adFlag = "true";

    /** The pictures of the slideshow, in order: the gallery fills it, arrange reorders it. */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    /** The rendered frame files, in play order; the preview shows them, the video is made of them. */
    public ArrayList<String> videoImages = new ArrayList<>();
    /** Set while the user edits the pictures; the frame render waits meanwhile. */
    public volatile boolean editMode;
    /** The picture to render again from after an edit; Integer.MAX_VALUE when none. */
    public volatile int editIndex = Integer.MAX_VALUE;
    /** The theme name the frames are made for; the render stops when it changes. */
    private String currentTheme;
    /** The current slideshow theme: its transitions, track and frame folder. */
    public MusicTrack selectedTheme = MusicTrack.Shine;
    /** Seconds each picture stays on screen. */
    private float frameDuration = 2.5f;
    /** Set when the user picked music for the video. */
    public boolean musicSelected;
    /** Set while the arrange screen is open. */
    public boolean isArrangeScreen;

    public static Pex_GlobalClass getInstance() {
        return instance;
    }

    /** Sets the public folders the app saves into (see {@link AppFolders}). */
    public static void initialize() {
        // Kept separate from onCreate, so the folders are set up only when a caller asks for it.
        AppFolders.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be read before anything calls ApiClient.getInstance or builds a thumbnail URL,
        // since both use it.
        baseUrl = getString(R.string.theme_base_url);
        // StoragePaths gets the application context here, once per process.
        StoragePaths.init(this);
    }

    public ArrayList<ImageData> getSelectedImages() {
        // Returns the live list, not a copy: the arrange screen's reordering and every add or
        // remove act on the same list that the renderer reads.
        return selectedImages;
    }

    public void addImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    public void removeImage(int index) {
        // Later pictures move down one place; an index outside the list throws
        // IndexOutOfBoundsException.
        selectedImages.remove(index);
    }

    /** After a video is made: the next one starts with no pictures, picks or frames. */
    public void clearAll() {
        // Only the lists are cleared; the theme, music, flags and imageCache keep their values.
        selectedImages.clear();
        selectedPaths.clear();
        videoImages.clear();
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    public float getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(float frameDuration) {
        this.frameDuration = frameDuration;
    }

    public String getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    /** Sets the ad flag back to "true" once the pause after an interstitial is over. */
    public void scheduleAdFlagReset() {
        // Runs on the main thread 30 s later. Each call queues its own reset, so after several
        // calls the last reset lands 30 s after the last call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adFlag = "true";
            }
        }, AD_FLAG_RESET_MS);
    }

    /** Starts the ads SDK, then loads the first interstitial. */
    public void initAds(Activity activity) {
        // The first ad is requested only after the SDK reports that it is ready.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus status) {
                loadInterstitialAd();
            }
        });
    }

    /** Loads the next interstitial into {@link #interstitialAd}. */
    public void loadInterstitialAd() {
        // Loaded with the application context. The result is kept only in interstitialAd,
        // replacing any earlier ad.
        InterstitialAd.load(this, getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // Null after a failure, so callers must check for null before showing an
                        // ad.
                        interstitialAd = null;
                    }
                });
    }

    /** Shows a spinner with the given message over the activity, replacing any shown before. */
    public static void showLoading(Activity activity, String message) {
        // Dismissing first keeps at most one dialog; otherwise the old one would stay on screen
        // with no reference left to close it.
        dismissLoading();
        // A dialog window needs the activity, not the application, as its context.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(message);
        // Not cancelable: Back doesn't close it, and only dismissLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /** Dismisses the dialog of {@link #showLoading}, if one is shown. */
    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog wasn't showing, so the next showLoading starts fresh.
        loadingDialog = null;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }
}
