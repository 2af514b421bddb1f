/*
 * Drives the photo-effect editor: it loads the processed photo, unpacks bundled themes and
 * animates their numbered frames over it through an effect task, and lets the user add a border,
 * music, text and stickers. PlaybackController keeps the frame animation, looping music and
 * play/pause icon in step, and handlePendingAction replays one deferred edit chosen by
 * pendingAction. Saving writes a snapshot PNG, after an interstitial when one is loaded, then
 * renderVideo cuts the music in one FFmpeg pass and FfmpegRenderRunnable renders the MP4 in a
 * second. The pickers for themes, music, sticker categories and text report back through
 * onActivityResult by request code.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import music.MusicTrack;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.TextStrickers.SingleFingerView;
import mirivex.animationeffect.loveeffect.photoanimation.Util.EffectProcessor;
import mirivex.animationeffect.loveeffect.photoanimation.Util.EffectProcessor.EffectTask;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import mirivex.animationeffect.loveeffect.photoanimation.model.StickerCategoryModel;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;
import mirivex.animationeffect.loveeffect.photoanimation.pec_music.Pex_audiotab_activy;

import stickers.StickerEntry;
import stickers.StickerTag;

import adapters.FrameAdapter;
import adapters.StickerAdapter;

import tb.TaskResult;

import utils.ClickAnimator;
import utils.OutputPaths;
import utils.StickerRegistry;
import utils.StoragePaths;

/**
 * Receives border taps through the frame adapter's listener interface; the adapter is given this
 * activity in initViews.
 */
public class Pex_SelectEffect_Activy extends AppCompatActivity implements FrameAdapter.OnFrameSelectedListener {

    public static final String TAG = Pex_SelectEffect_Activy.class.getName();

    /**
     * Parent that each new sticker or text sticker view is inflated into, so later stickers stack
     * above earlier ones.
     */
    public FrameLayout stickerContainer;
    /**
     * Preview area that composeSnapshot renders on save; it is bound at the end of onCreate.
     */
    public RelativeLayout bitmapLayout;
    public LinearLayout frameClickLayout;
    public LinearLayout musicClickLayout;
    public LinearLayout stickerClickLayout;
    public LinearLayout overlayClickLayout;
    public LinearLayout textClickLayout;
    public boolean delayElapsed;
    /**
     * Border layer over the preview; setFrameBitmap clears it with null or fills it with a
     * videoWidth-sided square copy.
     */
    public ImageView frameImageView;
    /**
     * Replaced by prepareMusic each time music is reloaded; null until music data exists.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Last border chosen, kept with selectedFrameIndex so pendingAction 2 can reapply it; index 0
     * means no border.
     */
    public Bitmap selectedFrameBitmap;
    public int pendingThemeIndex;
    public int selectedFrameIndex;
    /**
     * File decoded into a new sticker when pendingAction is 3.
     */
    public String pendingStickerPath;
    /**
     * Set by RenderPreviewTask to the 576x576 copy of the photo; when it stays null the task
     * reports an error and the activity finishes.
     */
    public String tempPicPath;
    /**
     * Frame animation for the current theme; selectTheme stops the old one before replacing it,
     * and PlaybackController starts and stops it.
     */
    public EffectTask effectTask;
    /**
     * Full-screen progress dialog shown during a save; render code dismisses it on failure or
     * after opening the viewer.
     */
    public Dialog saveDialog;
    public ProgressDialog progressDialog;
    public RecyclerView frameRecyclerView;
    public int selectedStickerCategory;
    public GridView stickerGrid;
    public LinearLayout selectEffectLayout;
    /**
     * Starts as the intent's processedImagePath, becomes tempPicPath when RenderPreviewTask
     * succeeds, and single_temp.png after saveSingleTemp writes it.
     */
    public String imagePath;
    /**
     * Latest added sticker only; earlier stickers are reached through StickerRegistry.stickers.
     */
    public SingleFingerView stickerView;
    public SingleFingerView textStickerView;
    public Pex_GlobalClass globalClass;
    /**
     * Output of the first FFmpeg pass, read by the amovie filter of the second pass.
     */
    public File audioFile;
    /**
     * Created in setupStickerGrid over stickerCategories.
     */
    public StickerCategoryAdapter stickerCategoryAdapter;
    public File audioListFile;
    public RelativeLayout effectPreviewLayout;
    public LinearLayout stickerLayout;
    public int playbackPosition;
    public String stickerCategory;
    /**
     * Composite made on save; the render starts only when it is non-null.
     */
    public Bitmap snapshotBitmap;
    /**
     * Filled by loadThemes from the theme directory; selectedThemeIndex and the thumbnail
     * positions index into it.
     */
    public ArrayList<Theme> themes;
    public TextView frameLabel;
    public LinearLayout frameLayout;
    public TextView musicLabel;
    public RecyclerView.Adapter<?> stickerItemAdapter;
    public TextView overlayLabel;
    public TextView stickerLabel;
    public ImageView musicIcon;
    public TextView textLabel;
    public ImageView stickerIcon;
    public Bitmap originalBitmap;
    public ImageView backButton;
    public String lastVideoPath;
    public ImageView moreThemesButton;
    public LayoutInflater inflater;
    /**
     * Non-thumbnail file paths of the selected theme; only their count feeds the frame list in
     * selectTheme.
     */
    public ArrayList<String> themeFrames;
    public ImageView footageView;
    /**
     * The photo decoded from the original imagePath as ARGB_8888; composeSnapshot and
     * saveSingleTemp scale it to the video size.
     */
    public Bitmap footageBitmap;
    public ImageView overlayView;
    /**
     * Drawable ids in grid order, built by loadStickerIds.
     */
    public ArrayList<Integer> stickerIds;
    public View playPauseView;
    public AdView adView;
    public LinearLayout saveNextButton;
    public FrameLayout adContainer;
    /**
     * Status line inside saveDialog, bound by setupSaveDialog and rewritten by the render
     * progress.
     */
    public TextView renderStatus;
    public ImageView frameIcon;
    public ImageView overlayIcon;
    public ImageView textIcon;
    /**
     * Set together with videoReady by FfmpegRenderRunnable when the render succeeds.
     */
    public boolean videoSaved = false;
    /**
     * Created while the activity is constructed on the main thread, so postDelayed runs
     * PlaybackController.run on the UI thread.
     */
    public Handler handler = new Handler();
    public PlaybackController playbackController;
    /**
     * Deferred edit for handlePendingAction: 1 selects pendingThemeIndex and resumes, 2 reapplies
     * the stored border, 3 adds the sticker at pendingStickerPath. Any other value, such as the 4
     * renderVideo stores, is just reset to 0.
     */
    public int pendingAction;
    /**
     * Multiplied by 30 it gives the PlaybackController tick in milliseconds: round(2.5 * 30) = 75.
     */
    public float frameDelayFactor;
    public int selectedThemeIndex;
    /**
     * Files of the current sticker category, rebuilt by loadStickers.
     */
    public ArrayList<String> stickerPaths;
    /**
     * One entry per sticker category folder, rebuilt by loadStickerCategories; the adapter marks
     * the entry whose selected flag is set.
     */
    public ArrayList<StickerCategoryModel> stickerCategories;
    public boolean videoReady;

    /**
     * Only field defaults are set here; views, globalClass and themes come in onCreate.
     */
    public Pex_SelectEffect_Activy() {
        new Handler();
        this.playbackController = new PlaybackController();
        this.pendingAction = 0;
        new Runnable() {
            @Override
            public void run() {
                Pex_SelectEffect_Activy.this.delayElapsed = true;
            }
        };
        this.frameDelayFactor = 2.5F;
        this.selectedThemeIndex = 0;
        this.stickerPaths = new ArrayList<>();
        this.stickerCategories = new ArrayList<>();
        this.videoReady = false;
    }

    /**
     * Static route to saveSingleTemp, used by the save button's listener.
     */
    public static void storeSingleTemp(Pex_SelectEffect_Activy activity, Bitmap bitmap) {
        activity.saveSingleTemp(bitmap);
    }

    /**
     * Decodes every file in the Border asset folder in the order the asset list returns them; an
     * undecodable file adds null. Any exception ends the loop and returns the bitmaps decoded so
     * far, possibly none.
     */
    public static ArrayList<Bitmap> loadBorders(Activity activity) {
        ArrayList<Bitmap> borders = new ArrayList<>();
        try {
            String[] names = activity.getAssets().list("Border");
            for (String name : names) {
                InputStream in = activity.getAssets().open("Border" + File.separator + name);
                borders.add(BitmapFactory.decodeStream(in));
                in.close();
            }
            return borders;
        } catch (Exception unused) {
            return borders;
        }
    }

    /**
     * Stretches to exactly width x height without keeping the aspect ratio. For example, 1152x864
     * to 576x576 gives scaleX 0.5 and scaleY about 0.667. FILTER_BITMAP_FLAG gives
     * smoother scaling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The target is ARGB_8888 whatever the source's config.
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scaling about the origin keeps the drawing anchored at the top-left, so the source
        // covers the whole target.
        matrix.setScale(scaleX, scaleY, 0.0f, 0.0f);
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * Writes the bitmap into the app-private directory returned by getDir(dirName) and returns the
     * full path. The content is always PNG, whatever extension fileName carries.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmap, String dirName, String fileName) throws Throwable {
        Log.i(TAG, "Start to save image to internal storage (mode private)...");

        // getDir creates the directory when it does not exist yet.
        File directory = new ContextWrapper(context).getDir(dirName, Context.MODE_PRIVATE);
        File myPath = new File(directory, fileName);

        try {
            FileOutputStream outputStream = new FileOutputStream(myPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            return myPath.getPath();
        } catch (IOException ioe) {
            Log.e(TAG, "Error while closing file output stream!", ioe);
            throw ioe;
        } catch (Exception e) {
            Log.e(TAG, "Error while saving image to internal storage!", e);
            throw e;
        } catch (Throwable throwable) {
            throw null;
        }
    }

    /**
     * Binds the editor's views and installs the tab handlers. Each tab calls resetMenu before
     * highlighting itself, so after any tab click at most one of the three panels is open. Must
     * run after setContentView and before anything touches these fields.
     */
    public void initViews() {
        this.stickerContainer = (FrameLayout) findViewById(R.id.llContainer);
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.overlayClickLayout = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        this.musicClickLayout = (LinearLayout) findViewById(R.id.ll_ibAddMusic_click);
        this.stickerClickLayout = (LinearLayout) findViewById(R.id.ll_ibAddStrickers);
        this.textClickLayout = (LinearLayout) findViewById(R.id.ll_text_click);
        this.frameClickLayout = (LinearLayout) findViewById(R.id.ll_frame_click);
        this.overlayIcon = (ImageView) findViewById(R.id.ivoverlay);
        this.musicIcon = (ImageView) findViewById(R.id.ibAddMusic);
        this.stickerIcon = (ImageView) findViewById(R.id.ibAddStrickers);
        this.textIcon = (ImageView) findViewById(R.id.ivtextview);
        this.frameIcon = (ImageView) findViewById(R.id.ivframeview);
        this.overlayLabel = (TextView) findViewById(R.id.txtOverlay);
        this.musicLabel = (TextView) findViewById(R.id.txtMusic);
        this.stickerLabel = (TextView) findViewById(R.id.txtSticker);
        this.textLabel = (TextView) findViewById(R.id.txtText);
        this.frameLabel = (TextView) findViewById(R.id.txtFrame);
        this.selectEffectLayout = (LinearLayout) findViewById(R.id.selectEffectLayout);
        this.stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
        this.frameLayout = (LinearLayout) findViewById(R.id.frameLayout);
        RecyclerView categoryRecycler = (RecyclerView) findViewById(R.id.rvcat_strickers);
        this.stickerGrid = (GridView) findViewById(R.id.rvselect_strickers);
        ImageView stickerMore = (ImageView) findViewById(R.id.stickerMore);
        this.frameRecyclerView = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        // The border strip scrolls sideways.
        this.frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // loadBorders runs here on the UI thread, decoding every border before the strip appears.
        this.frameRecyclerView.setAdapter(new FrameAdapter(this, loadBorders(this)));
        this.frameRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.frameImageView = (ImageView) findViewById(R.id.mIvFrame);
        this.overlayClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_SelectEffect_Activy.this.resetMenu();
                // The overlay tab opens its panel without pausing playback.
                Pex_SelectEffect_Activy.this.selectEffectLayout.setVisibility(View.VISIBLE);
                Pex_SelectEffect_Activy.this.overlayIcon.setImageResource(R.drawable.ic_filter_img_sel);
                Pex_SelectEffect_Activy.this.overlayLabel.setTextColor(Pex_SelectEffect_Activy.this.getResources().getColor(R.color.orangelight));
            }
        });

        this.musicClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Frames and music stop while the picker is open; its result comes back as request
                // 101.
                Pex_SelectEffect_Activy.this.playbackController.pausePlayback();
                MediaPlayer player = Pex_SelectEffect_Activy.this.mediaPlayer;
                if (player != null) {
                    player.stop();
                }
                Pex_SelectEffect_Activy.this.resetMenu();
                Pex_SelectEffect_Activy.this.musicIcon.setImageResource(R.drawable.ic_menu_music_sel);
                Pex_SelectEffect_Activy.this.musicLabel.setTextColor(Pex_SelectEffect_Activy.this.getResources().getColor(R.color.orangelight));
                // When an interstitial is loaded, the picker opens from the callback instead. Both
                // dismissed and failed-to-show clear the slot, request another and open the
                // picker. Shown only clears the slot. With no interstitial loaded, the picker
                // opens directly.
                InterstitialAd interstitialAd = Pex_SelectEffect_Activy.this.globalClass.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(Pex_SelectEffect_Activy.this);
                    // The callback goes on the same ad just shown, since only the callbacks below
                    // set the field to null.
                    Pex_SelectEffect_Activy.this.globalClass.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Pex_SelectEffect_Activy.this.globalClass.loadInterstitialAd();
                            Pex_SelectEffect_Activy.this.startActivityForResult(new Intent(Pex_SelectEffect_Activy.this, Pex_audiotab_activy.class), 101);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Pex_SelectEffect_Activy.this.globalClass.loadInterstitialAd();
                            Pex_SelectEffect_Activy.this.startActivityForResult(new Intent(Pex_SelectEffect_Activy.this, Pex_audiotab_activy.class), 101);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                    return;
                }
                Pex_SelectEffect_Activy.this.startActivityForResult(new Intent(Pex_SelectEffect_Activy.this, Pex_audiotab_activy.class), 101);
            }
        });

        this.stickerClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickAnimator.clickCount = 1;
                Pex_SelectEffect_Activy.this.resetMenu();
                Pex_SelectEffect_Activy.this.stickerIcon.setImageResource(R.drawable.ic_menu_sticker_sel);
                Pex_SelectEffect_Activy.this.stickerLabel.setTextColor(Pex_SelectEffect_Activy.this.getResources().getColor(R.color.orangelight));
                Pex_SelectEffect_Activy.this.stickerLayout.setVisibility(View.VISIBLE);
                // Reinstalls the grid's item listener on every tab click; each install replaces
                // the previous one.
                Pex_SelectEffect_Activy.this.setupStickerClick();
            }
        });

        this.textClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_SelectEffect_Activy.this.resetMenu();
                // Text entry happens in a separate screen, so frames and music are paused first.
                Pex_SelectEffect_Activy.this.playbackController.pausePlayback();
                Pex_SelectEffect_Activy.this.textIcon.setImageResource(R.drawable.ic_menu_text_sel);
                Pex_SelectEffect_Activy.this.textLabel.setTextColor(Pex_SelectEffect_Activy.this.getResources().getColor(R.color.orangelight));
                // The text editor's result comes back as request 5555 and becomes a text sticker
                // in onActivityResult.
                Pex_SelectEffect_Activy.this.startActivityForResult(new Intent(Pex_SelectEffect_Activy.this, Pex_Textnew_Activy.class), 5555);
            }
        });
        this.frameClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickAnimator.clickCount = 1;
                Pex_SelectEffect_Activy.this.resetMenu();
                Pex_SelectEffect_Activy.this.frameLabel.setTextColor(Pex_SelectEffect_Activy.this.getResources().getColor(R.color.orangelight));
                Pex_SelectEffect_Activy.this.frameIcon.setImageResource(R.drawable.ic_menu_frame_sel);
                // The frame tab shows the border strip without pausing playback.
                Pex_SelectEffect_Activy.this.frameLayout.setVisibility(View.VISIBLE);
            }
        });

        this.effectPreviewLayout = (RelativeLayout) findViewById(R.id.effectPreviewLayout);
        this.effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview toggles between resume and pause based on the controller's
                // paused flag.
                if (Pex_SelectEffect_Activy.this.playbackController.isPaused()) {
                    Pex_SelectEffect_Activy.this.playbackController.resumePlayback();
                } else {
                    Pex_SelectEffect_Activy.this.playbackController.pausePlayback();
                }
            }
        });
    }

    /**
     * Returns all five tabs to their plain icons and white labels and hides the three panels, so a
     * tab handler only has to highlight itself.
     */
    public void resetMenu() {
        this.overlayIcon.setImageResource(R.drawable.ic_filter_img);
        this.musicIcon.setImageResource(R.drawable.ic_menu_music);
        this.stickerIcon.setImageResource(R.drawable.ic_menu_sticker);
        this.textIcon.setImageResource(R.drawable.ic_menu_text);
        this.frameIcon.setImageResource(R.drawable.ic_menu_frame);
        this.overlayLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        this.musicLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        this.stickerLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        this.textLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        this.frameLabel.setTextColor(getResources().getColor(R.color.colorWhite));
        this.selectEffectLayout.setVisibility(View.GONE);
        this.stickerLayout.setVisibility(View.GONE);
        this.frameLayout.setVisibility(View.GONE);
    }

    /**
     * Renders the view and lays it, with the footage under it, into a videoWidth x videoHeight
     * bitmap. Both layers share one rectangle that covers a videoWidth square while keeping the
     * view's aspect, centred and cropped; the centring uses videoWidth on both axes. For
     * videoWidth 576 and a 1080x1350 view, scale = max(0.533, 0.427) = 0.533, giving a 576x720
     * rectangle at top -72, so 72 px fall outside above and below. The footage is stretched into
     * that same rectangle whatever its own shape.
     */
    public Bitmap composeSnapshot(View view) {
        Bitmap scaledFootage = Bitmap.createScaledBitmap(this.footageBitmap, Pex_GlobalClass.videoWidth, Pex_GlobalClass.videoHeight, false);
        // New layout params take effect only on the next layout pass, so the bitmap below still
        // uses the current measured size.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The view must already be measured; a zero width or height makes createBitmap throw.
        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);
        int outputWidth = Pex_GlobalClass.videoWidth;
        int outputHeight = Pex_GlobalClass.videoHeight;
        float size = (float) Pex_GlobalClass.videoWidth;
        float width = (float) viewBitmap.getWidth();
        float height = (float) viewBitmap.getHeight();
        float scale = Math.max(size / width, size / height);
        float scaledWidth = width * scale;
        float scaledHeight = scale * height;
        float left = (size - scaledWidth) / 2.0f;
        float top = (size - scaledHeight) / 2.0f;
        RectF rectF = new RectF(left, top, left + scaledWidth, scaledHeight + top);
        // Takes the view bitmap's config, which is ARGB_8888 from above.
        Bitmap result = Bitmap.createBitmap(outputWidth, outputHeight, viewBitmap.getConfig());
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(scaledFootage, null, rectF, null);
        resultCanvas.drawBitmap(viewBitmap, null, rectF, null);
        return result;
    }

    /**
     * Each call starts its own thread; FfmpegRenderRunnable runs the command and posts progress
     * and the outcome back to this activity.
     */
    public void runFfmpegCommand(final String command, final String outputPath) {
        new Thread(new FfmpegRenderRunnable(this, command, outputPath)).start();
    }

    /**
     * Stores the pick so pendingAction 2 can reapply it, then shows it at once.
     */
    public final void setPendingBitmap(final int imageId, final Bitmap bitmap) {
        this.selectedFrameIndex = imageId;
        this.selectedFrameBitmap = bitmap;
        // index 0 is the "no frame" entry
        if (imageId == 0) {
            setFrameBitmap(null);
        } else {
            setFrameBitmap(bitmap);
        }
    }

    public final AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // The banner width is in dp: 1080 px at density 2.75 gives 392.7, cast down to 392.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Returns null when the file is absent, and decodeFile also returns null for content it cannot
     * decode; RenderPreviewTask then reports an error and the activity finishes.
     */
    public final Bitmap loadBitmap(String path) {
        File imgFile = new File(path);
        if (imgFile.exists()) {
            Bitmap bitmapImg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            return bitmapImg;
        }
        else {
            return null;
        }
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII on any device locale. The name has one-second
     * resolution, so two calls within the same second return the same name.
     */
    public String buildOutputFileName() {
        return "LoveAnimation" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * onCreate calls this while pendingAction still holds the constructor's 0, so there it only
     * resets the value.
     */
    public void applyPendingAction() {
        handlePendingAction();
    }

    /**
     * Builds the full-screen save dialog, which cannot be cancelled. FEATURE_NO_TITLE
     * must be requested before setContentView. This also binds
     * renderStatus, so it must run before renderVideo updates the progress text.
     */
    public void setupSaveDialog() {
        this.saveDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog_Alert);
        this.saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.saveDialog.setContentView(R.layout.dialog_saveprogress);
        LottieAnimationView lottieProgress = (LottieAnimationView) this.saveDialog.findViewById(R.id.lottieProgress);
        lottieProgress.setAnimation("vidloader.json");
        lottieProgress.playAnimation();
        this.saveDialog.setCancelable(false);
        this.renderStatus = (TextView) this.saveDialog.findViewById(R.id.iv_textprocess);
        TextView dialogTitle = (TextView) this.saveDialog.findViewById(R.id.dialog_title);
        CardView adCard = (CardView) this.saveDialog.findViewById(R.id.ad_view);
        // The native ad fills the dialog's template when it arrives; a failed load leaves the
        // template showing its placeholder.
        new AdLoader.Builder(this, getString(R.string.native_banner))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        TemplateViewMain template = (TemplateViewMain) Pex_SelectEffect_Activy.this.saveDialog.findViewById(R.id.my_template);
                        template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                        template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                        template.setNativeAd(nativeAd);
                        // When the ad arrives after the activity is destroyed, it is destroyed
                        // right after being set.
                        if (Pex_SelectEffect_Activy.this.isDestroyed()) {
                            nativeAd.destroy();
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Rebuilds the theme strip from each theme folder's thumb.png; a missing thumbnail decodes to
     * null and shows an empty item. Position i is passed to selectTheme, which indexes themes
     * built by loadThemes from a separate listFiles of the same directory, so both listings must
     * come back in the same order.
     */
    public final void loadThemeThumbnails() {
        LinearLayout effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        File[] files = new File(OutputPaths.getThemeDir(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < files.length; i++) {
            Log.e("============>>>>>>>>>", files[i].getAbsolutePath() + "/thumb.png");
            thumbnails.add(BitmapFactory.decodeFile(files[i].getAbsolutePath() + "/thumb.png", options));
        }
        ArrayList<ImageView> itemViews = new ArrayList<>(thumbnails.size());
        for (int i = 0; i < thumbnails.size(); i++) {
            View itemView = layoutInflater.inflate(R.layout.item_theme, effectLayout, false);
            ImageView effectItem = (ImageView) itemView.findViewById(R.id.effectItem);
            effectItem.setImageBitmap(thumbnails.get(i));
            // Only the item at selectedThemeIndex is marked when the strip is built; tapping
            // another item changes the theme but not the marks until the next rebuild.
            if (i == this.selectedThemeIndex) {
                effectItem.setSelected(true);
                Log.e("isSelkected", "Sel");
            }
            final int index = i;
            effectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pex_SelectEffect_Activy.this.selectTheme(index);
                    Pex_SelectEffect_Activy.this.playbackController.resumePlayback();
                }
            });
            itemViews.add(effectItem);
            effectLayout.addView(itemView.findViewById(R.id.frameItemLayout));
        }
    }

    /**
     * Any active network counts, whether or not it reaches the internet.
     */
    public boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * First pass: cut or loop the current music into tempDir/audio.mp3 on a worker thread. Second
     * pass, only on success: overlay the theme frames on bitmap_temp.png and add that audio. A
     * failed first pass closes the save dialog with a toast. bitmap_temp.png must already be
     * written; the save button does this before calling here.
     */
    public void renderVideo() {
        // mkdirs also creates any missing parent folders.
        File file = new File(OutputPaths.getVideoDir());
        if (!file.exists()) {
            file.mkdir();
            file.mkdirs();
        }
        // Files left from an earlier save are removed before the first pass writes audio.mp3.
        this.audioListFile = new File(StoragePaths.textDir, "audio.txt");
        this.audioFile = new File(StoragePaths.baseDir, "audio.mp3");
        this.audioFile.delete();
        this.audioListFile.delete();

        // runOnUiThread runs this at once when renderVideo is already on the UI thread, as it is
        // from the save button and the ad callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pex_SelectEffect_Activy.this.renderStatus.setText("Rendering Video(0%)...");
            }
        });
        // The track's own file path, wherever it is stored, for the metadata reader to open.
        String musicfileUri = this.globalClass.getMusicData().track_data;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // track_duration is in milliseconds. When it is zero or below, it is read once from the
        // file's metadata and stored back on the shared MusicData.
        if (this.globalClass.getMusicData().track_duration <= 0.0f) {
            mediaMetadataRetriever.setDataSource(musicfileUri);
            // With no duration entry, extractMetadata returns null and parseLong throws, ending
            // renderVideo before any FFmpeg pass starts.
            this.globalClass.getMusicData().track_duration = (float) Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // release() declares IOException on current SDKs.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The clip length is 10 seconds, matching -t 10 in the second pass and the 10000 ms total
        // used for progress.
        int clipSeconds = 10;
        Log.e("in_joinAudio4", clipSeconds + "_in_joinAudio");
        final String[] command;
        // Tracks shorter than 10000 ms get a -loop count from their length in seconds. Either way,
        // -t cuts the output to clipSeconds seconds. The music path is one argument, spaces and all.
        if (10000.0f > this.globalClass.getMusicData().track_duration) {
            command = new String[]{"-i", this.globalClass.getMusicData().track_data, "-loop", String.valueOf(Math.round(clipSeconds / (this.globalClass.getMusicData().track_duration / 1000.0f)) + 2), "-preset", "ultrafast", "-ac", "2", "-t", String.valueOf(clipSeconds), "-y", this.audioFile.getAbsolutePath()};
        } else {
            command = new String[]{"-i", this.globalClass.getMusicData().track_data, "-preset", "ultrafast", "-ac", "2", "-t", String.valueOf(clipSeconds), "-y", this.audioFile.getAbsolutePath()};
        }

        // The FFmpeg command blocks, so it runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FFmpeg.execute(command);
                // The return code is library-wide, so it is read right after execute.
                int lastReturnCode = Config.getLastReturnCode();
                if (lastReturnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i("in_joinAudio", "Command execution completed successfully.");
                } else if (lastReturnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i("in_joinAudio", "Command execution cancelled by user.");
                } else {
                    Log.i("in_joinAudio", String.format("Command execution failed with rc=%d and the output below.", lastReturnCode));
                }
                Log.e("in_joinAudio5", "" + lastReturnCode);
                if (lastReturnCode == Config.RETURN_CODE_SUCCESS) {
                    // Frames are named d1.png, d2.png and so on inside the theme folder; %d makes
                    // FFmpeg read them as a numbered image sequence.
                    String framePattern = Pex_SelectEffect_Activy.this.themes.get(Pex_SelectEffect_Activy.this.selectedThemeIndex).getZip() + "/d%d.png";
                    File lastVideosDir = new File(StoragePaths.baseDir, ".lastvideos");
                    if (!lastVideosDir.exists()) {
                        lastVideosDir.mkdirs();
                    }
                    // lastVideoPath names a file in .lastvideos, while the render below writes to
                    // getOutputVideoPath; FfmpegRenderRunnable empties .lastvideos on success.
                    Pex_SelectEffect_Activy.this.lastVideoPath = new File(lastVideosDir, Pex_SelectEffect_Activy.this.buildOutputFileName()).getAbsolutePath();

                    File bitmapTemp = new File(StoragePaths.baseDir, "bitmap_temp.png");
                    String outputPath = OutputPaths.getOutputVideoPath(Pex_SelectEffect_Activy.this);
                    // Input 0 is the snapshot; input 1 is the theme frames read at 20 fps and
                    // repeated through -loop 1. Both are scaled to 576x576 with square pixels and
                    // the frames are overlaid at 0,0. Audio comes from amovie looping audio.mp3
                    // without end, with timestamps rebuilt from the sample count, and -t 10 cuts
                    // the output to 10 seconds.
                    Pex_SelectEffect_Activy.this.runFfmpegCommand("-y -i " + bitmapTemp.getAbsolutePath() + " -r 20" + " -loop 1 -i " + framePattern + " -filter_complex amovie=" + Pex_SelectEffect_Activy.this.audioFile.getAbsolutePath() + ":loop=0,asetpts=N/SR/TB[a];" + "[0]scale=576:576,setsar=1[0_scalled];" + "[1]scale=576:576,setsar=1[1_scalled];" + "[0_scalled][1_scalled]overlay=0:0 -strict experimental -map 0:v -map [a] -c:v copy -c:a aac -c:v libx264 -t 10 -pix_fmt yuv420p " + outputPath, outputPath);
                    // 4 is not one of the actions handlePendingAction performs, so a later call
                    // only resets it.
                    Pex_SelectEffect_Activy.this.pendingAction = 4;
                } else if (lastReturnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
                } else {
                    Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", Integer.valueOf(lastReturnCode)));
                }
                if (lastReturnCode != Config.RETURN_CODE_SUCCESS) {
                    // No second pass runs, so the save dialog is closed here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Pex_SelectEffect_Activy.this.saveDialog.dismiss();
                            Toast.makeText(Pex_SelectEffect_Activy.this, "ERROR: Cannot save the video!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Unzips assets/<name>.zip into the theme directory only when <themeDir>/<name> does not exist
     * yet, so the folder's presence alone counts as extracted. An I/O error is only logged.
     */
    public final void extractThemeAsset(String name) {
        String themeDir = OutputPaths.getThemeDir(this);
        String subPath = "/" + name;
        if (!new File(themeDir + subPath).exists()) {
            try {
                ZipExtractor.unzip(getAssets().open(name + ".zip"), OutputPaths.getThemeDir(this) + subPath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    /**
     * Replaces the list with one unselected entry per item in the sticker directory, each pointing
     * at its thumb.png, in listFiles order.
     */
    public final void loadStickerCategories() {
        this.stickerCategories.clear();

        for (File file : new File(OutputPaths.getStickerDir(this)).listFiles()) {
            this.stickerCategories.add(new StickerCategoryModel(file.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    /**
     * Collects every file in the category folder whose absolute path lacks "thumb"; a missing or
     * non-directory category leaves the list empty.
     */
    public void loadStickers(String category) {
        this.stickerCategory = category;
        this.stickerPaths.clear();
        File stickerDir = new File(OutputPaths.getStickerDir(this) + "/" + this.stickerCategory);
        if (stickerDir.isDirectory()) {
            for (File sticker : stickerDir.listFiles()) {
                if (!sticker.getAbsolutePath().contains("thumb")) {
                    this.stickerPaths.add(sticker.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Each entry of the theme directory becomes a Theme with its folder name, <folder>/thumb.png
     * as icon, and the folder path as the zip value that selectTheme and renderVideo read frames
     * from.
     */
    public final void loadThemes() {
        this.themes.clear();
        File root = new File(OutputPaths.getThemeDir(this));
        if (root.isDirectory()) {
            for (File themeDir : root.listFiles()) {
                this.themes.add(new Theme(themeDir.getAbsoluteFile().getName(), themeDir.getAbsoluteFile() + "/thumb.png", String.valueOf(themeDir.getAbsoluteFile())));
                for (int i = 0; i < this.themes.size(); i++) {
                    Log.e("loadThemes name = " + i, this.themes.get(i).getName());
                    Log.e("loadThemes icon = " + i, this.themes.get(i).getIcon());
                    Log.e("loadThemes zip = " + i, this.themes.get(i).getZip());
                }
            }
        }
    }

    /**
     * Stops the running effect task, then builds a new one over the chosen theme's frames and
     * starts it.
     */
    public void selectTheme(final int themeIndex) {
        EffectTask task = this.effectTask;
        if (task != null) {
            task.stop();
        }
        this.selectedThemeIndex = themeIndex;

        this.themeFrames = new ArrayList<>();
        File file = new File(this.themes.get(themeIndex).getZip());
        Log.e("========>>>>>>", file.getAbsolutePath());
        File[] listFiles = file.listFiles();
        // The first listed file is read for the log, so the theme folder must hold at least one
        // file.
        Log.e("========>>>>>>", listFiles[0].getAbsolutePath());
        for (File frameFile : listFiles) {
            // Every file except the thumbnail counts as a frame.
            if (!frameFile.getAbsolutePath().contains("thumb")) {
                this.themeFrames.add(frameFile.getAbsolutePath());
            }
        }
        // Case-insensitive order puts d10.png before d2.png; only the size of themeFrames is used
        // below, and framesPath is rebuilt in numeric order.
        Collections.sort(this.themeFrames, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareToIgnoreCase(second);
            }
        });
        ArrayList<String> framesPath = new ArrayList<>();

        // Yields d1.png through dN.png, one path per frame in themeFrames.
        for (int i2 = 1; i2 <= this.themeFrames.size(); i2++) {
            framesPath.add(file.getAbsolutePath() + "/d" + i2 + ".png");
        }

        int numberOfFrameR = this.themeFrames.size() / 20;

        // The new task is stored before start, so PlaybackController's later stop and start calls
        // reach it.
        this.effectTask = EffectProcessor.with(this).createTask(this.overlayView, framesPath, 20);
        this.effectTask.start();
    }

    /**
     * Writes the snapshot as bitmap_temp.png in baseDir, the first input of the second render
     * pass. Errors are only printed, and the save flow goes on to renderVideo either way.
     */
    public void saveBitmapTemp(Bitmap bitmap) {
        FileOutputStream fileOutputStream;
        File file = new File(StoragePaths.baseDir, "bitmap_temp.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public void handlePendingAction() {
        int action = this.pendingAction;
        if (action == 1) {
            selectTheme(this.pendingThemeIndex);
            this.playbackController.resumePlayback();
        } else if (action == 2) {
            // Index 0 clears the border, matching setPendingBitmap.
            if (this.selectedFrameIndex == 0) {
                setFrameBitmap(null);
            } else {
                setFrameBitmap(this.selectedFrameBitmap);
            }
        } else if (action == 3) {
            Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(this.pendingStickerPath).getAbsolutePath());
            // restartPlayback pauses and reloads the music, so adding a sticker this way leaves
            // playback paused.
            this.playbackController.restartPlayback();
            // Inflating into a root with attachToRoot left true returns the root, so stickerFrame
            // is stickerContainer itself and its last child is the sticker just added.
            FrameLayout stickerFrame = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
            this.stickerView = (SingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
            // The tag and entry index equal the registry size before insertion, so they match the
            // entry's position in StickerRegistry.stickers.
            this.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
            StickerRegistry.stickers.add(new StickerEntry(this.stickerView, StickerRegistry.stickers.size()));
            StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
            this.stickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
            this.stickerView.showControls();
            // The loop includes the new entry, so the controls shown just above end up hidden on
            // every sticker.
            for (int i = 0; i < StickerRegistry.stickers.size(); i++) {
                StickerRegistry.stickers.get(i).view.hideControls();
            }
        }
        // Reset after any branch, so each stored action runs at most once.
        this.pendingAction = 0;
    }

    public void pauseMusic() {
        MediaPlayer player = this.mediaPlayer;
        // The isPlaying check makes a repeated pause a no-op.
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void resumeMusic() {
        MediaPlayer player = this.mediaPlayer;
        // The isPlaying check makes a repeated resume a no-op.
        if (player != null && !player.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * The previous player is released first. MediaPlayer.create returns a player that is already
     * prepared. The extra prepare() then throws IllegalStateException, which the catch absorbs.
     */
    public void prepareMusic() {
        MusicData musicData = this.globalClass.getMusicData();
        if (musicData != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            // track_data is a file path parsed as a URI; create returns null when it cannot open
            // it, and setLooping would then throw.
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
            this.mediaPlayer.setLooping(true);
            try {
                this.mediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grid positions follow stickerIds order, which setupStickerClick relies on to decode the
     * tapped sticker.
     */
    public final void setupStickerGrid() {
        loadStickerIds();
        this.stickerCategoryAdapter = new StickerCategoryAdapter();
        this.stickerGrid.setAdapter(new StickerAdapter(this, this.stickerIds));
    }

    public void setupStickerClick() {
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes stickerIds, the same list the grid adapter was built from.
                Bitmap stickerBitmap = BitmapFactory.decodeResource(Pex_SelectEffect_Activy.this.getResources(), Pex_SelectEffect_Activy.this.stickerIds.get(position).intValue());
                // As in handlePendingAction, inflate returns stickerContainer, and its last child
                // is the new sticker.
                FrameLayout stickerFrame = (FrameLayout) Pex_SelectEffect_Activy.this.inflater.inflate(R.layout.item_image_sticker, Pex_SelectEffect_Activy.this.stickerContainer);
                Pex_SelectEffect_Activy.this.stickerView = (SingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
                Pex_SelectEffect_Activy.this.stickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(Pex_SelectEffect_Activy.this.stickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(Pex_SelectEffect_Activy.this.getResources(), stickerBitmap);
                Pex_SelectEffect_Activy.this.stickerView.setDrawable(bitmapDrawable);
                Pex_SelectEffect_Activy.this.stickerView.showControls();
                int i2 = 0;
                while (i2 < StickerRegistry.stickers.size()) {
                    StickerRegistry.stickers.get(i2).view.hideControls();
                    i2++;
                }
            }
        });
    }

    /**
     * null clears the border image; anything else is shown as a videoWidth-sided square.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.frameImageView.setImageBitmap(null);
            return;
        }
        showFrameImage(bitmap);
    }

    /**
     * Scales to the video size and writes single_temp.png; imagePath points at it only after the
     * write succeeds, and a null bitmap changes nothing.
     */
    public final void saveSingleTemp(final Bitmap bitmap) {
        Log.e("in_joinAudio1", String.valueOf(10) + "_in_joinAudio");
        if (bitmap != null) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Pex_GlobalClass.videoWidth, Pex_GlobalClass.videoHeight, false);
            File file = new File(StoragePaths.baseDir, "single_temp.png");
            try {
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                scaled.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                this.imagePath = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * A track chosen in the music picker is resumed as it is; otherwise the theme's bundled track
     * is copied to a file on a worker thread, which then prepares and starts it.
     */
    public void startMusic() {
        if (this.globalClass.musicSelected) {
            Log.e("firstcondi", "firstcall");
            this.playbackController.resumePlayback();
            return;
        }
        Log.e("firstcondi", "secondcall");
        new AudioCopyThread().start();
    }

    /**
     * Fixed list of 56 drawables; sticker_15 and sticker_26 are not in it, so from position 14 on
     * the grid position and drawable number differ, e.g. position 14 holds sticker_16.
     */
    public final void loadStickerIds() {
        this.stickerIds = new ArrayList<>();
        this.stickerIds.add(R.drawable.sticker_01);
        this.stickerIds.add(R.drawable.sticker_02);
        this.stickerIds.add(R.drawable.sticker_03);
        this.stickerIds.add(R.drawable.sticker_04);
        this.stickerIds.add(R.drawable.sticker_05);
        this.stickerIds.add(R.drawable.sticker_06);
        this.stickerIds.add(R.drawable.sticker_07);
        this.stickerIds.add(R.drawable.sticker_08);
        this.stickerIds.add(R.drawable.sticker_09);
        this.stickerIds.add(R.drawable.sticker_10);
        this.stickerIds.add(R.drawable.sticker_11);
        this.stickerIds.add(R.drawable.sticker_12);
        this.stickerIds.add(R.drawable.sticker_13);
        this.stickerIds.add(R.drawable.sticker_14);

        this.stickerIds.add(R.drawable.sticker_16);
        this.stickerIds.add(R.drawable.sticker_17);
        this.stickerIds.add(R.drawable.sticker_18);
        this.stickerIds.add(R.drawable.sticker_19);
        this.stickerIds.add(R.drawable.sticker_20);
        this.stickerIds.add(R.drawable.sticker_21);
        this.stickerIds.add(R.drawable.sticker_22);
        this.stickerIds.add(R.drawable.sticker_23);
        this.stickerIds.add(R.drawable.sticker_24);
        this.stickerIds.add(R.drawable.sticker_25);

        this.stickerIds.add(R.drawable.sticker_27);

        this.stickerIds.add(R.drawable.sticker_28);

        this.stickerIds.add(R.drawable.sticker_29);
        this.stickerIds.add(R.drawable.sticker_30);
        this.stickerIds.add(R.drawable.sticker_31);
        this.stickerIds.add(R.drawable.sticker_32);
        this.stickerIds.add(R.drawable.sticker_33);
        this.stickerIds.add(R.drawable.sticker_34);
        this.stickerIds.add(R.drawable.sticker_35);
        this.stickerIds.add(R.drawable.sticker_36);
        this.stickerIds.add(R.drawable.sticker_37);
        this.stickerIds.add(R.drawable.sticker_38);
        this.stickerIds.add(R.drawable.sticker_39);
        this.stickerIds.add(R.drawable.sticker_40);
        this.stickerIds.add(R.drawable.sticker_41);
        this.stickerIds.add(R.drawable.sticker_42);
        this.stickerIds.add(R.drawable.sticker_43);
        this.stickerIds.add(R.drawable.sticker_44);
        this.stickerIds.add(R.drawable.sticker_45);
        this.stickerIds.add(R.drawable.sticker_46);
        this.stickerIds.add(R.drawable.sticker_47);
        this.stickerIds.add(R.drawable.sticker_48);
        this.stickerIds.add(R.drawable.sticker_49);
        this.stickerIds.add(R.drawable.sticker_50);
        this.stickerIds.add(R.drawable.sticker_51);
        this.stickerIds.add(R.drawable.sticker_52);
        this.stickerIds.add(R.drawable.sticker_53);
        this.stickerIds.add(R.drawable.sticker_54);
        this.stickerIds.add(R.drawable.sticker_55);
        this.stickerIds.add(R.drawable.sticker_56);
        this.stickerIds.add(R.drawable.sticker_57);
        this.stickerIds.add(R.drawable.sticker_58);
    }

    /**
     * Scales to a videoWidth-sided square, the same square area composeSnapshot fills.
     */
    public final void showFrameImage(Bitmap bitmap) {
        if (bitmap != null) {
            ImageView imageView = this.frameImageView;
            int size = Pex_GlobalClass.videoWidth;
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, false));
        }
    }

    /**
     * The banner is added to the container before it has a size or a request. The listener's
     * onAdFailedToLoad hides it and onAdLoaded shows it.
     */
    public void loadAd() {
        // The initialization callback is empty; the banner request below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.gbanner_id));
        this.adContainer.addView(this.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Pex_SelectEffect_Activy.this.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                Pex_SelectEffect_Activy.this.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results leave everything as it was. Request codes: 100
        // themes, 101 music, 444 sticker category, 5555 text.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                loadThemes();
                // toLowerCase followed by equalsIgnoreCase makes case irrelevant; every theme with
                // that name is selected in turn and the strip rebuilt each time.
                String themeName = intent.getStringExtra("result").toLowerCase();
                for (int i3 = 0; i3 < this.themes.size(); i3++) {
                    if (this.themes.get(i3).getName().equalsIgnoreCase(themeName)) {
                        selectTheme(i3);
                        loadThemeThumbnails();
                        this.playbackController.resumePlayback();
                    }
                }
            } else if (requestCode == 101) {
                // The flag sits on the shared globalClass; prepareMusic then reloads the player
                // from the shared MusicData.
                boolean musicSelected = intent.getBooleanExtra("result", false);
                this.globalClass.musicSelected = musicSelected;
                Log.e("onActivityResult: ", this.globalClass.getMusicData().track_data);
                prepareMusic();
            } else if (requestCode == 444) {
                loadStickerCategories();
                String categoryName = intent.getStringExtra("result");
                for (int i4 = 0; i4 < this.stickerCategories.size(); i4++) {
                    // contains matches substrings, so a result of "love" also matches a path
                    // holding "lovely". When several paths match, each is selected in turn after
                    // clearing the others, so the last match stays selected.
                    if (this.stickerCategories.get(i4).getPath().contains(categoryName)) {
                        for (int i5 = 0; i5 < this.stickerCategories.size(); i5++) {
                            this.stickerCategories.get(i5).setSelected(false);
                        }
                        this.stickerCategories.get(i4).setSelected(true);
                        loadStickers(categoryName);
                        this.stickerItemAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 5555) {
                // Same insertion as a sticker in handlePendingAction, but the drawable is the text
                // editor's static textBitmap and the view is kept in textStickerView.
                FrameLayout stickerFrame = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
                this.textStickerView = (SingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
                this.textStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(this.textStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;

                this.textStickerView.setDrawable(new BitmapDrawable(getResources(), Pex_Textnew_Activy.textBitmap));
                this.textStickerView.showControls();
                for (int i6 = 0; i6 < StickerRegistry.stickers.size(); i6++) {
                    StickerRegistry.stickers.get(i6).view.hideControls();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cleanup errors are printed and do not stop super.onBackPressed.
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.stop();
            }
            pauseMusic();
            // After pausing the music above, this toggles the controller: a paused controller
            // resumes and a running one pauses.
            if (this.playbackController.isPaused()) {
                this.playbackController.resumePlayback();
            } else {
                this.playbackController.pausePlayback();
            }
            System.gc();
            Pex_GlobalClass.reloadGallery = true;
            Pex_GlobalClass.reloadPreview = true;
            ArrayList<String> imagePaths = new ArrayList<>();
            for (ImageData imageData : this.globalClass.getSelectedImages()) {
                imagePaths.add(imageData.imagePath);
            }
            Pex_Preview_Activy.scanAndDeleteFiles(getApplicationContext(), imagePaths);
            this.globalClass.getSelectedImages().clear();
            StoragePaths.clearTemp();
            Pex_GlobalClass.imageCache.clear();
            this.globalClass.getSelectedImages().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_select_effect);
        applyPendingAction();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle("Please Wait");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.globalClass = Pex_GlobalClass.getInstance();
        this.inflater = LayoutInflater.from(this);
        this.themes = new ArrayList<>();
        // Extracts theme1 and theme2 from assets before loadThemes scans the theme directory.
        for (int i = 1; i < 3; i++) {
            extractThemeAsset("theme" + i);
        }
        initViews();
        // adContainer must be bound before loadAd adds the banner to it.
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        loadAd();
        this.imagePath = getIntent().getStringExtra("processedImagePath");
        this.originalBitmap = loadBitmap(this.imagePath);
        // onPostExecute runs on the UI thread only after onCreate returns, so the decode below
        // still reads the original imagePath even though the task later replaces it.
        new RenderPreviewTask().execute(new Void[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.footageBitmap = BitmapFactory.decodeFile(this.imagePath, options);
        this.footageView = (ImageView) findViewById(R.id.ivFootage);
        this.footageView.setImageBitmap(this.footageBitmap);
        this.overlayView = (ImageView) findViewById(R.id.ivOverlay);
        loadThemes();
        // Starts the frame animation for theme 0 at once; loadThemes must have found at least one
        // theme.
        selectTheme(this.selectedThemeIndex);
        loadThemeThumbnails();
        this.backButton = (ImageView) findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow runs the same cleanup as the system back key.
                Pex_SelectEffect_Activy.this.onBackPressed();
            }
        });
        this.saveNextButton = (LinearLayout) findViewById(R.id.btnSaveNext);
        this.saveNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the latest sticker and text sticker are tracked here, so only their
                // controls are hidden before the snapshot.
                SingleFingerView textSticker = Pex_SelectEffect_Activy.this.textStickerView;
                if (textSticker != null) {
                    textSticker.hideControls();
                }
                SingleFingerView sticker = Pex_SelectEffect_Activy.this.stickerView;
                if (sticker != null) {
                    sticker.hideControls();
                }
                Pex_SelectEffect_Activy.this.playbackController.pausePlayback();
                MediaPlayer player = Pex_SelectEffect_Activy.this.mediaPlayer;
                if (player != null) {
                    player.stop();
                }
                Pex_SelectEffect_Activy.this.pauseMusic();
                // These run in order on the UI thread: single_temp.png from the footage, then the
                // composite of bitmapLayout, then bitmap_temp.png from it, which the second render
                // pass reads.
                Pex_SelectEffect_Activy.storeSingleTemp(Pex_SelectEffect_Activy.this, Pex_SelectEffect_Activy.this.footageBitmap);
                Pex_SelectEffect_Activy.this.snapshotBitmap = Pex_SelectEffect_Activy.this.composeSnapshot(Pex_SelectEffect_Activy.this.bitmapLayout);
                Pex_SelectEffect_Activy.this.saveBitmapTemp(Pex_SelectEffect_Activy.this.snapshotBitmap);
                // Same interstitial flow as the music tab. The render starts on dismissed or
                // failed-to-show, or directly without an ad, and only when a snapshot exists.
                InterstitialAd interstitialAd = Pex_SelectEffect_Activy.this.globalClass.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(Pex_SelectEffect_Activy.this);
                    Pex_SelectEffect_Activy.this.globalClass.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Pex_SelectEffect_Activy.this.globalClass.loadInterstitialAd();
                            if (Pex_SelectEffect_Activy.this.snapshotBitmap != null) {
                                Pex_SelectEffect_Activy.this.effectTask.stop();
                                Pex_SelectEffect_Activy.this.saveDialog.show();
                                Pex_SelectEffect_Activy.this.renderVideo();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Pex_SelectEffect_Activy.this.globalClass.loadInterstitialAd();
                            if (Pex_SelectEffect_Activy.this.snapshotBitmap != null) {
                                Pex_SelectEffect_Activy.this.effectTask.stop();
                                Pex_SelectEffect_Activy.this.saveDialog.show();
                                Pex_SelectEffect_Activy.this.renderVideo();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Pex_SelectEffect_Activy.this.globalClass.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                } else if (Pex_SelectEffect_Activy.this.snapshotBitmap != null) {
                    // The frame animation stops before the dialog opens; renderVideo then does its
                    // slow work on worker threads.
                    Pex_SelectEffect_Activy.this.effectTask.stop();
                    Pex_SelectEffect_Activy.this.saveDialog.show();
                    Pex_SelectEffect_Activy.this.renderVideo();
                }
            }
        });
        // Binds renderStatus before any save can run.
        setupSaveDialog();
        this.moreThemesButton = (ImageView) findViewById(R.id.imageMorethem);
        this.moreThemesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the theme list needs an active network; otherwise only a toast shows and
                // playback continues.
                if (Pex_SelectEffect_Activy.this.isNetworkAvailable(Pex_SelectEffect_Activy.this)) {
                    Pex_SelectEffect_Activy.this.playbackController.pausePlayback();
                    Pex_SelectEffect_Activy.this.startActivityForResult(new Intent(Pex_SelectEffect_Activy.this, Pex_ThemeList_Activy.class), 100);
                    return;
                }
                Toast.makeText(Pex_SelectEffect_Activy.this.globalClass, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });
        setupStickerGrid();
        startMusic();
        // Bound last; only the save button's listener reads it, and that cannot fire before
        // onCreate returns.
        this.bitmapLayout = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseAdView bannerView = this.adView;
        if (bannerView != null) {
            // The banner is destroyed and the player released when the activity goes away.
            bannerView.destroy();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses music and frames; onResume does not restart them, so the user
        // taps the preview to resume.
        pauseMusic();
        this.playbackController.pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFrameSelected(int index, Bitmap bitmap) {
        setPendingBitmap(index, bitmap);
    }

    /**
     * Lists stickerCategories as thumbnails; tapping one makes it the only selected category,
     * loads its stickers and refreshes both lists. The adapter reads the activity's list directly,
     * so changes show after notifyDataSetChanged.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

        public StickerCategoryAdapter() {
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, final int position) {
            // The thumbnail file is decoded on every bind, on the UI thread.
            holder.categoryImage.setImageBitmap(BitmapFactory.decodeFile(new File(Pex_SelectEffect_Activy.this.stickerCategories.get(position).getPath()).getAbsolutePath()));
            holder.categoryImage.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category name is taken as path segment 7: "/a/b/c/d/e/f/cat/thumb.png"
                    // splits into "", a, b, c, d, e, f, cat, thumb.png, so index 7 is "cat". The
                    // category folder must sit at that depth.
                    String[] split = Pex_SelectEffect_Activy.this.stickerCategories.get(position).getPath().split("/");
                    Log.e("onClick: ", split[7]);
                    for (int i = 0; i < Pex_SelectEffect_Activy.this.stickerCategories.size(); i++) {
                        Pex_SelectEffect_Activy.this.stickerCategories.get(i).setSelected(false);
                    }
                    Pex_SelectEffect_Activy.this.stickerCategories.get(position).setSelected(true);
                    Pex_SelectEffect_Activy.this.loadStickers(split[7]);
                    Pex_SelectEffect_Activy.this.selectedStickerCategory = position;
                    StickerCategoryAdapter.this.notifyDataSetChanged();
                    Pex_SelectEffect_Activy.this.stickerItemAdapter.notifyDataSetChanged();
                }
            });
            // Set on every bind because a recycled holder keeps the previous item's colour.
            if (Pex_SelectEffect_Activy.this.stickerCategories.get(position).isSelected()) {
                holder.categoryImage.setBackgroundColor(Color.WHITE);
            } else {
                holder.categoryImage.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CategoryHolder(Pex_SelectEffect_Activy.this.inflater.inflate(R.layout.stickercat_list_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return Pex_SelectEffect_Activy.this.stickerCategories.size();
        }

        public class CategoryHolder extends RecyclerView.ViewHolder {
            public ImageView categoryImage;

            public CategoryHolder(View view) {
                super(view);
                this.categoryImage = (ImageView) view.findViewById(R.id.item_sticker_category);
            }
        }
    }

    /**
     * Makes a 576x576 PNG copy of the original photo on a background thread while a spinner shows;
     * when that copy cannot be made, the activity finishes.
     */
    public class RenderPreviewTask extends AsyncTask<Void, Integer, TaskResult> {

        @Override
        public TaskResult doInBackground(Void... voids) {

            TaskResult lastTaskResult = new TaskResult();

            try {
                // A null originalBitmap, from a missing or undecodable file, throws inside
                // scaleBitmap and is caught below, leaving tempPicPath null.
                final Bitmap photo = scaleBitmap(originalBitmap, 576, 576);
                tempPicPath = saveToInternalStorage(Pex_SelectEffect_Activy.this, photo, "temp", "tempPic.jpg");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            try {
                // publishProgress only queues an update, and onProgressUpdate is empty.
                publishProgress(100);
            } catch (Exception e) {
                lastTaskResult.setError(e);
                publishProgress(1);
            }

            return lastTaskResult;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(TaskResult lastTaskResult) {
            progressDialog.dismiss();

            // Success needs both no recorded error and a non-null tempPicPath; otherwise a toast
            // shows and the activity finishes.
            if (!lastTaskResult.hasError() && tempPicPath != null) {
                imagePath = tempPicPath;
            } else {
                Toast.makeText(Pex_SelectEffect_Activy.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    public class AudioCopyThread extends Thread {

        @Override
        public void run() {
            // The theme's track is a raw resource; it is copied to musicDir/temp.mp3 so later
            // steps get a file path in track_data.
            MusicTrack musicTrack = globalClass.selectedTheme;
            try {
                File tempFolder = StoragePaths.musicDir;
                tempFolder.mkdirs();
                File tempAudio = new File(tempFolder, "temp.mp3");
                if (tempAudio.exists()) {
                    StoragePaths.deleteFile(tempAudio);
                }
                InputStream in = getResources().openRawResource(musicTrack.getMusic());
                FileOutputStream outputStream = new FileOutputStream(tempAudio);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    // read returns -1 at end of stream; 0 also ends the copy.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                in.close();
                outputStream.close();
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(tempAudio.getAbsolutePath());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepare();
                final MusicData musicData = new MusicData();
                musicData.track_data = tempAudio.getAbsolutePath();

                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        musicData.track_duration = preparedPlayer.getDuration();
                        preparedPlayer.stop();
                    }
                });
                // The probe player is not used again; releasing it also drops the listener.
                mp.release();

                musicData.track_Title = "temp";
                Log.e("mediafilepath", "" + musicData.track_data);
                // The shared MusicData is replaced only when every step above succeeds; after an
                // exception the previous data stays.
                globalClass.setMusicData(musicData);
            } catch (Exception e) {
                Log.e("mediafilepath", "" + e);
            }
            // Posted even after a failure, so the player is reprepared from whatever MusicData is
            // current and playback resumes.
            runOnUiThread(new AudioReadyRunnable());
        }

        public class AudioReadyRunnable implements Runnable {

            @Override
            public void run() {
                Log.e("mediafilepath", "mediafilepath");
                prepareMusic();
                playbackController.resumePlayback();
            }
        }
    }

    /**
     * Holds the play/pause state that the editor's handlers toggle. Pausing stops the effect task
     * and music and fades the play icon in; resuming starts them, fades the icon out and begins a
     * self-rescheduling tick.
     */
    public class PlaybackController implements Runnable {
        public boolean paused = false;

        public boolean isPaused() {
            return this.paused;
        }

        public void pausePlayback() {
            EffectTask task = Pex_SelectEffect_Activy.this.effectTask;
            if (task != null) {
                task.stop();
            }
            this.paused = true;
            Pex_SelectEffect_Activy.this.pauseMusic();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            Pex_SelectEffect_Activy.this.playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new ShowAnimationListener());
        }

        public void resumePlayback() {
            EffectTask task = Pex_SelectEffect_Activy.this.effectTask;
            if (task != null) {
                task.start();
            }
            this.paused = false;
            Pex_SelectEffect_Activy.this.resumeMusic();
            // Posts run after round(2.5 * 30) = 75 ms.
            Pex_SelectEffect_Activy.this.handler.postDelayed(Pex_SelectEffect_Activy.this.playbackController, Math.round(Pex_SelectEffect_Activy.this.frameDelayFactor * 30.0f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new HideAnimationListener());
            Pex_SelectEffect_Activy.this.playPauseView.startAnimation(alphaAnimation);
        }

        /**
         * Leaves playback paused: the position is reset and the player stopped and replaced by
         * prepareMusic, and nothing here starts it again.
         */
        public void restartPlayback() {
            pausePlayback();
            Pex_SelectEffect_Activy.this.playbackPosition = 0;
            MediaPlayer player = Pex_SelectEffect_Activy.this.mediaPlayer;
            if (player != null) {
                player.stop();
            }
            Pex_SelectEffect_Activy.this.prepareMusic();
        }

        /**
         * Only schedules the next 75 ms tick while not paused; once pausePlayback sets paused, the
         * chain ends at the next run.
         */
        @Override
        public void run() {
            if (!this.paused) {
                Pex_SelectEffect_Activy.this.handler.postDelayed(Pex_SelectEffect_Activy.this.playbackController, Math.round(Pex_SelectEffect_Activy.this.frameDelayFactor * 30.0f));
            }
        }

        public class ShowAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {
                Pex_SelectEffect_Activy.this.playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * Shows the icon for the fade, then makes it INVISIBLE at the end, so it no longer takes
         * touches.
         */
        public class HideAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation animation) {
                Pex_SelectEffect_Activy.this.playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Pex_SelectEffect_Activy.this.playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }
}
