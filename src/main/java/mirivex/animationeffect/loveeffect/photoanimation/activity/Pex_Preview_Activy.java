/*
 * Previews the slideshow: with PexImageCreatorService started, one PlaybackController tick,
 * reposted on handler every round(frameDuration × 30) ms, calls advanceFrame to show the next path
 * of app.videoImages and move the seek bar, while a looping MediaPlayer plays music. Toolbar
 * panels add borders, theme overlays, stickers, text and photos; a new theme, duration or photo
 * list stops the service, empties the frame list and restarts generation after a delay. State is
 * shared via the Pex_GlobalClass singleton, StickerRegistry and static fields, and initViews must
 * run before init and the listener binders. Saving captures bitmapLayout and opens
 * Pex_Progress_Activy.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import adapters.StickerAdapter;
import effects.AppConfig;
import utils.AdController;
import utils.ClickAnimator;
import utils.OutputPaths;
import utils.StickerRegistry;
import utils.StoragePaths;
import music.MusicTrack;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.TextStrickers.SingleFingerView;
import mirivex.animationeffect.loveeffect.photoanimation.Util.EffectProcessor;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;
import mirivex.animationeffect.loveeffect.photoanimation.model.StickerCategoryModel;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;
import mirivex.animationeffect.loveeffect.photoanimation.pec_music.Pex_audiotab_activy;
import mirivex.animationeffect.loveeffect.photoanimation.selectionmodule.Pex_GalleryActivy;
import mirivex.animationeffect.loveeffect.photoanimation.service.PexImageCreatorService;
import stickers.StickerEntry;
import stickers.StickerTag;

public class Pex_Preview_Activy extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set by goToProgress to the composite of bitmapLayout scaled to the video size, just before
     * this activity finishes; being static, it stays reachable after the activity is gone.
     */
    public static Bitmap lastFrameBitmap;
    /**
     * Last category name given to loadStickerItems; it is resolved as a subfolder of
     * OutputPaths.getStickerDir.
     */
    public static String selectedStickerFolder;
    /**
     * Loader overlay, static so ThemeAdapter and the tick code reach it directly. Theme and
     * duration changes show it; advanceFrame hides it once the frame at the current progress
     * exists, and a tick past frame 0 that still finds it shown starts music that isn't playing.
     */
    public static View loaderView;
    /**
     * Image file read by dispatchPending when pendingAction is 3; it is decoded with BitmapFactory
     * and added as a new image sticker.
     */
    public String pendingImagePath;
    public ImageView addPhotoIcon;
    public LinearLayout addPhotoLayout;
    /**
     * Playback position in ticks. advanceFrame reduces it modulo the frame count to pick a path,
     * shows that frame and then increments it; onProgressChanged overwrites it on every seek bar
     * change, including the ones advanceFrame makes.
     */
    public int currentFrame = 0;
    /**
     * Photos the current frames were built from. Its size drives the seek bar maximum and the time
     * labels, and isImageListChanged compares it path by path with app.getSelectedImages().
     */
    public ArrayList<ImageData> imageList;
    public RequestManager glideManager;
    public LayoutInflater inflater;
    public ArrayList<Theme> themes = new ArrayList<>();
    public ThemeAdapter themeAdapter;
    public RecyclerView themeRecycler;
    public RecyclerView effectRecycler;
    public RecyclerView durationRecycler;
    public ImageView previewImage;
    public ImageView frameOverlay;
    public View playPauseView;
    public SeekBar playSeekBar;
    public LinearLayout editPanel;
    public TextView endTimeLabel;
    public TextView timeLabel;
    /**
     * Seconds per photo offered by DurationAdapter, one row each. A row shows as checked only when
     * its value equals frameDuration exactly, so app.getFrameDuration() must return one of these
     * floats for any row to be checked.
     */
    public Float[] speedOptions = new Float[]{1.0F, 1.5F, 2.0F, 2.5F, 3.0F, 4.0F};
    /**
     * Created with the no-argument constructor while the activity is instantiated, so it posts to
     * the main thread. It carries the playback ticks and the delayed restarts, all dropped by
     * onDestroy.
     */
    public Handler handler = new Handler();
    /**
     * This one instance is both the tick Runnable and the pause state; removeCallbacks and
     * postDelayed are given this same reference, which is what keeps a single tick chain.
     */
    public PlaybackController playbackController = new PlaybackController();
    /**
     * Last non-null border bitmap shown; restartSlideshow draws it again after its rebuild delay.
     */
    public Bitmap currentBitmap;
    public ImageView styleIcon;
    public TextView styleLabel;
    public LinearLayout styleLayout;
    public LinearLayout styleButtonLayout;
    public ImageView overlayIcon;
    public TextView overlayLabel;
    public LinearLayout overlayLayout;
    public LinearLayout overlayButtonLayout;
    public ImageView musicIcon;
    public TextView musicLabel;
    public LinearLayout musicButtonLayout;
    public LinearLayout saveButton;
    public ImageView frameIcon;
    public TextView frameLabel;
    public LinearLayout frameLayout;
    public LinearLayout frameButtonLayout;
    public ImageView editIcon;
    public TextView editLabel;
    public LinearLayout editButtonLayout;
    public LinearLayout editViewLayout;
    public ImageView textIcon;
    public TextView textLabel;
    public LinearLayout textButtonLayout;
    public FrameLayout stickerContainer;
    public RelativeLayout bitmapLayout;
    public MediaPlayer musicPlayer;
    /**
     * Border bitmap of the last tap in the frame list, reused by dispatchPending for pendingAction
     * 2.
     */
    public Bitmap lastEffectBitmap;
    public ImageView durationIcon;
    public TextView durationLabel;
    public LinearLayout durationLayout;
    public ImageView moreIcon;
    /**
     * Absolute paths of the files in the selected sticker category, leaving out any path
     * containing "thumb".
     */
    public ArrayList<String> selectedStickerPaths = new ArrayList<>();
    /**
     * One entry per item of the sticker directory, each pointing at its thumb.png and starting
     * unselected.
     */
    public ArrayList<StickerCategoryModel> stickerCategories = new ArrayList<>();
    /**
     * The Pex_GlobalClass singleton; this class reads and writes its frame paths, selected photos,
     * theme, music data, loaded ad and flags.
     */
    public Pex_GlobalClass app;
    /**
     * Drawable ids from loadStickerIds; the grid position of a tapped sticker indexes this list.
     */
    public ArrayList<Integer> stickerResIds;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. Meanwhile advanceFrame leaves the
     * bar's progress alone and onProgressChanged drives the frames and the music position.
     */
    public boolean userSeeking = false;
    /**
     * Set by a duration tap; advanceFrame clears it, together with AdController's speed flag, only
     * when that flag is reported set and no theme change is reported.
     */
    public boolean speedChanged = false;
    /**
     * Set by a theme tap in ThemeAdapter; advanceFrame clears it, together with AdController's
     * theme flag, when that flag is reported set.
     */
    public boolean themeChanged = false;
    public boolean themeChangePending;
    /**
     * Seconds each photo stays on screen; init replaces the 2.5 default with
     * app.getFrameDuration(). It also sets the tick delay, round(frameDuration × 30) ms, so 2.5
     * gives 75 ms and 4.0 gives 120 ms.
     */
    public float frameDuration = 2.5F;
    /**
     * Animation of the selected theme's frames over overlayEffectView; stopped when playback
     * pauses or another theme loads, started again on resume.
     */
    public EffectProcessor.EffectTask activeEffectTask;
    /**
     * Position of the last tapped border; 0 means the first item, which clears the frame overlay
     * instead of drawing its bitmap.
     */
    public int pendingBitmapIndex;
    public ImageView overlayEffectView;
    /**
     * Deferred action run by dispatchPending: 1 loads theme itemIndex, 2 shows the last border, 3
     * adds pendingImagePath as a sticker; any other value does nothing. It is reset to 0 after
     * each dispatch.
     */
    public int pendingAction = 0;
    public GridView stickerGrid;
    public LinearLayout stickerPanel;
    public ImageView stickerIcon;
    public TextView stickerLabel;
    /**
     * Last image sticker added; goToProgress hides its handles so they aren't drawn into the
     * capture.
     */
    public SingleFingerView currentStickerView;
    public TextView photoLabel;
    /**
     * Last text sticker added from request 5555; its handles are hidden like currentStickerView's
     * before the capture.
     */
    public SingleFingerView textStickerView;
    /**
     * Index into themes of the loaded overlay theme; loadEffectThumbs marks that item selected and
     * goToProgress builds the frame pattern from its folder.
     */
    public int selectedThemeIndex;
    /**
     * Left at the last index by loadEffectThumbs' loop and read by dispatchPending for
     * pendingAction 1.
     */
    public int itemIndex;
    /**
     * Non-thumb files of the loaded theme folder, sorted ignoring case; loadThemeFrames takes only
     * their count from it.
     */
    public ArrayList<String> themeImagePaths;
    public AdController adController;
    /**
     * Shown in place of saveButton once saving starts; onResume swaps the two back.
     */
    public ProgressBar saveProgressBar;

    public Pex_Preview_Activy() {
        // These objects are created but never kept or used.
        new Handler();
        new Runnable() {
            public void run() {
                Pex_Preview_Activy.this.themeChangePending = true;
            }
        };
    }

    /**
     * Decodes every file under assets/Border in the order AssetManager.list returns them. Any
     * exception ends the loop and the bitmaps decoded so far are returned, so the list can be
     * short or empty; BitmapFactory.decodeStream returns null for data it can't decode, and that
     * null is added too.
     */
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> bmpList = new ArrayList<>();

        try {
            // Names come back relative to the folder, so each one is joined with "Border" and the
            // separator before opening.
            String[] borderNames = activity.getAssets().list("Border");
            int count = borderNames.length;

            for (int index = 0; index < count; ++index) {
                String borderPath = borderNames[index];
                AssetManager am = activity.getAssets();
                StringBuilder sb = new StringBuilder();
                sb.append("Border");
                sb.append(File.separator);
                sb.append(borderPath);
                String assetPath = sb.toString();
                InputStream bis = am.open(assetPath);
                Bitmap bmp = BitmapFactory.decodeStream(bis);
                bis.close();
                bmpList.add(bmp);
            }
        } catch (Exception e) {
        }

        return bmpList;
    }

    /**
     * Asks the media scanner to index every given path; its callback, once per path, deletes the
     * content Uri it got and, if that throws, tries again with the file path parsed as a Uri. The
     * call returns before any scan ends.
     */
    public static void scanAndDeleteFiles(final Context context, ArrayList<String> songPaths) {
        MediaScannerConnection.scanFile(context, songPaths.toArray(new String[songPaths.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        context.getContentResolver().delete(Uri.parse(path), null, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Needs initViews first, because playSeekBar is assigned there; both clicks go to onClick.
     */
    public final void bindClickListeners() {
        this.findViewById(R.id.video_clicker).setOnClickListener(this);
        this.playSeekBar.setOnSeekBarChangeListener(this);
        this.findViewById(R.id.ivBack).setOnClickListener(this);
    }

    /**
     * Looks up the preview, seek bar, labels, loader and lists, and fills the border list. It must
     * run before init, which writes to playSeekBar and endTimeLabel.
     */
    public final void initViews() {
        this.moreIcon = (ImageView) this.findViewById(R.id.imageMorethem);
        this.moreIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without an active network a toast is shown and the theme list doesn't open.
                if (Pex_Preview_Activy.this.isNetworkAvailable(Pex_Preview_Activy.this)) {
                    Pex_Preview_Activy.this.playbackController.pausePlayback();
                    // Playback pauses first; the result, request 100, carries the chosen theme
                    // name that onActivityResult looks up in the reloaded themes.
                    Pex_Preview_Activy.this.startActivityForResult(new Intent(Pex_Preview_Activy.this, Pex_ThemeList_Activy.class), 100);
                } else {
                    Toast.makeText(Pex_Preview_Activy.this.app, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
                }

            }
        });
        this.stickerContainer = (FrameLayout) this.findViewById(R.id.llContainer);
        this.bitmapLayout = (RelativeLayout) this.findViewById(R.id.ll_bitmapSF);
        this.frameOverlay = (ImageView) this.findViewById(R.id.mIvFrame);
        this.textButtonLayout = (LinearLayout) this.findViewById(R.id.lnr_text);
        this.durationLayout = (LinearLayout) this.findViewById(R.id.lnr_duration);
        this.effectRecycler = (RecyclerView) this.findViewById(R.id.recyclerFrmEffect);
        // Assigned to the static field on each creation, so it refers to the loader of the most
        // recently created screen.
        loaderView = this.findViewById(R.id.flLoader);
        ImageView anim = (ImageView) this.findViewById(R.id.iv_gifff);
        RotateAnimation rotate = new RotateAnimation(0.0F, 360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500L);
        rotate.setRepeatCount(-1);
        LinearLayout nativeAdLayout = (LinearLayout) this.findViewById(R.id.nativeAdll);
        // Swallows taps while the loader is shown.
        loaderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        this.previewImage = (ImageView) this.findViewById(R.id.previewImageView1);
        this.playSeekBar = (SeekBar) this.findViewById(R.id.sbPlayTime);
        this.endTimeLabel = (TextView) this.findViewById(R.id.tvEndTime);
        this.timeLabel = (TextView) this.findViewById(R.id.tvTime);
        this.editPanel = (LinearLayout) this.findViewById(R.id.llEdit);
        this.playPauseView = this.findViewById(R.id.ivPlayPause);
        this.themeRecycler = (RecyclerView) this.findViewById(R.id.recycleThemes);
        this.durationRecycler = (RecyclerView) this.findViewById(R.id.recycleDur);

        try {
            this.effectRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
            // Each decoded border becomes an item; tapping item 0 clears the overlay and any other
            // shows its bitmap, through setPendingBitmap.
            this.effectRecycler.setAdapter(new Pex_Preview_Activy.FrameAdapter(this, loadBorderBitmaps(this)));
            this.effectRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener removes itself on the first pre-draw, so it runs once; returning true lets
        // that draw go ahead.
        this.previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                Pex_Preview_Activy.this.previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                Pex_Preview_Activy.this.previewImage.getMeasuredHeight();
                Pex_Preview_Activy.this.previewImage.getMeasuredWidth();
                return true;
            }
        });
    }

    /**
     * Puts every toolbar item back to its plain icon and white label and hides every panel,
     * editViewLayout included, so the tapped button can then highlight only itself. All fields it
     * touches are assigned in initViews and bindToolbarButtons, so it can't run before both.
     */
    public void resetMenuIcons() {
        this.addPhotoIcon.setImageResource(R.drawable.ic_add_img);
        this.musicIcon.setImageResource(R.drawable.ic_menu_music);
        this.styleIcon.setImageResource(R.drawable.ic_menu_transition);
        this.styleLayout.setVisibility(View.GONE);
        this.frameIcon.setImageResource(R.drawable.ic_menu_frame);
        this.frameLayout.setVisibility(View.GONE);
        this.editIcon.setImageResource(R.drawable.ic_more_img);
        this.editViewLayout.setVisibility(View.GONE);
        this.overlayIcon.setImageResource(R.drawable.ic_filter_img);
        this.overlayLayout.setVisibility(View.GONE);
        this.overlayLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.styleLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.musicLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.frameLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.editLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.photoLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.stickerPanel.setVisibility(View.GONE);
        this.stickerGrid.setVisibility(View.GONE);
        this.durationRecycler.setVisibility(View.GONE);
        this.stickerIcon.setImageResource(R.drawable.ic_menu_sticker);
        this.textIcon.setImageResource(R.drawable.ic_menu_text);
        this.durationIcon.setImageResource(R.drawable.ic_dur_img);
        this.stickerLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.textLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.durationLabel.setTextColor(this.getResources().getColor(R.color.colorWhite));
    }

    /**
     * Renders the layout at its measured size, then scales that image to cover videoWidth ×
     * videoHeight keeping its aspect ratio, centred, with the overflow cropped. Example: 1080×1350
     * into 720×1280 gives scales 0.667 and 0.948, so 0.948 is used, the image becomes 1024×1280 at
     * left −152, and 152 px fall off each side.
     */
    public Bitmap captureFrame(View layout) {
        // setLayoutParams only requests a new layout; the bitmap below uses the measurement from
        // the last layout pass.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A layout not yet measured has width or height 0, and createBitmap throws
        // IllegalArgumentException for that.
        Bitmap bmp = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bmp));
        int targetWidth = Pex_GlobalClass.videoWidth;
        int targetHeight = Pex_GlobalClass.videoHeight;
        float scaleX = (float) targetWidth / (float) bmp.getWidth();
        float scaleY = (float) targetHeight / (float) bmp.getHeight();
        // The larger factor fills the target on both axes; the smaller would leave empty bands
        // instead.
        float scale = Math.max(scaleX, scaleY);
        float scaledWidth = (float) bmp.getWidth() * scale;
        float scaledHeight = (float) bmp.getHeight() * scale;
        float left = ((float) targetWidth - scaledWidth) / 2.0F;
        float top = ((float) targetHeight - scaledHeight) / 2.0F;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bmp.getConfig());
        Canvas canvas = new Canvas(scaledBitmap);
        // A null source rect draws the whole bitmap, scaled into targetRect; parts outside the
        // canvas are clipped.
        canvas.drawBitmap(bmp, null, targetRect, null);
        return scaledBitmap;
    }

    /**
     * StoragePaths.deleteThemeFolder runs on its own thread, so this returns before the folder is
     * gone.
     */
    public final void clearCacheInBackground(final String themeName) {
        (new Thread() {
            public void run() {
                StoragePaths.deleteThemeFolder(themeName);
            }
        }).start();
    }

    /**
     * Runs on the main thread, from the tick and from onProgressChanged. It shows at most one
     * frame per call and stops playback at the end.
     */
    public synchronized void advanceFrame() {
        // At or past the maximum it rewinds to 0, and resetPlayback pauses, so the preview stops
        // at the end instead of looping.
        if (this.currentFrame >= this.playSeekBar.getMax()) {
            this.currentFrame = 0;
            this.playSeekBar.setProgress(0);
            this.playbackController.resetPlayback();
        } else {
            // Music starts again on the first tick past frame 0 that still finds the loader shown,
            // which is the tick after a rebuild.
            if (this.currentFrame > 0 && loaderView.getVisibility() == View.VISIBLE && this.musicPlayer != null && !this.musicPlayer.isPlaying()) {
                this.musicPlayer.start();
            }

            // The secondary bar marks how many frame paths exist so far; progress at or beyond it
            // means that frame isn't ready.
            this.playSeekBar.setSecondaryProgress(this.app.videoImages.size());
            // When the frame isn't ready nothing is drawn, loaderView isn't hidden and
            // currentFrame stays, so the next tick tries the same frame.
            if (this.playSeekBar.getProgress() < this.playSeekBar.getSecondaryProgress()) {
                loaderView.setVisibility(View.GONE);
                if (adController.isThemeChanged()) {
                    if (this.themeChanged) {
                        this.themeChanged = false;
                        adController.setThemeChanged(Boolean.FALSE);
                    }
                } else if (adController.isSpeedChanged() && this.speedChanged) {
                    this.speedChanged = false;
                    adController.setSpeedChanged(Boolean.FALSE);
                }

                // The size is at least 1 here because progress is below the secondary progress,
                // which is that size, so the modulo can't divide by zero.
                this.currentFrame %= this.app.videoImages.size();
                // Glide loads asynchronously and calls onResourceReady on the main thread; the
                // memory cache is skipped, so each tick decodes its frame afresh.
                this.glideManager.asBitmap().load(this.app.videoImages.get(Pex_Preview_Activy.this.currentFrame)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(true)).into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        previewImage.setImageBitmap(resource);
                    }
                });
                // The frame just requested keeps the old index; the counter then moves on to the
                // next one.
                int progress = ++this.currentFrame;
                // While the user drags, the bar follows the finger, not the ticks.
                if (!this.userSeeking) {
                    this.playSeekBar.setProgress(progress);
                }

                // Recomputed on every tick because imageList can change. Example: frameCount 30 and
                // 5 images give (int)(150 × 1.2) = 180.
                this.playSeekBar.setMax((int) ((double) ((int) AppConfig.frameCount * this.imageList.size()) * 1.2D));
                // Elapsed seconds are frame / (frameCount + 5) × frameDuration. Example: frame 70,
                // frameCount 30 and 2.5 s per image give 70 / 35 × 2.5 = 5, shown as "00:05".
                int duration = (int) ((float) Pex_Preview_Activy.this.currentFrame / (AppConfig.frameCount + 5.0F) * Pex_Preview_Activy.this.frameDuration);
                this.timeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
                // The total label adds 3 s: 2.5 s × 5 photos + 3 = 15.5, cast to 15, shown as
                // "00:15".
                int totalDuration = (int) (Pex_Preview_Activy.this.frameDuration * (float) this.imageList.size() + 3.0F);
                this.endTimeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(totalDuration / 60), Integer.valueOf(totalDuration % 60)}));
            } else {
                Log.e("displayImage", "displayImage");
            }

        }
    }

    /**
     * Called on a border tap. It stores the choice for dispatchPending and shows it at once;
     * position 0 clears the overlay, any other position shows its bitmap scaled to the video size.
     * It also increments ClickAnimator.clickCount.
     */
    public void setPendingBitmap(int index, Bitmap bitmap) {
        ++ClickAnimator.clickCount;
        this.pendingBitmapIndex = index;
        this.lastEffectBitmap = bitmap;
        if (index == 0) {
            this.showEffectBitmap(null);
        } else {
            this.showEffectBitmap(bitmap);
        }
    }

    /**
     * With pendingAction still at its initial 0, as when onCreate calls it, the dispatch only
     * writes 0 back.
     */
    public void refreshPending() {
        this.dispatchPending();
    }

    /**
     * Rebuilds the theme strip from the theme directory: one item per entry showing that entry's
     * thumb.png, the item at selectedThemeIndex marked selected, and each given a
     * ThemeItemClickListener for its index.
     */
    public final void loadEffectThumbs() {
        this.overlayEffectView = (ImageView) this.findViewById(R.id.ivOverlay);
        LinearLayout effectLayout = (LinearLayout) this.findViewById(R.id.effectLayout);
        // Old items are removed first, so calling this again after new themes arrive doesn't
        // duplicate them.
        effectLayout.removeAllViews();

        LayoutInflater inflater = this.getLayoutInflater();
        ArrayList<Bitmap> effects = new ArrayList<>();
        File themeCacheDir = new File(OutputPaths.getThemeDir(this));
        File[] cache = themeCacheDir.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        int count = cache.length;

        for (int index = 0; index < count; ++index) {
            File themeDir = cache[index];
            StringBuilder sb = new StringBuilder();
            sb.append(themeDir.getAbsolutePath());
            sb.append("/thumb.png");
            String thumbPath = sb.toString();
            // BitmapFactory.decodeFile returns null for a missing or unreadable thumb.png; that
            // null is added and its item then shows no image.
            Bitmap thumb = BitmapFactory.decodeFile(thumbPath, options);
            effects.add(thumb);
        }

        ArrayList<ImageView> effectViews = new ArrayList<>(effects.size());

        for (int index = 0; index < effects.size(); ++index) {
            // After the loop this holds the last index, or keeps its old value when the directory
            // is empty.
            this.itemIndex = index;
            View itemView = inflater.inflate(R.layout.item_theme, effectLayout, false);
            ImageView effectItem = (ImageView) itemView.findViewById(R.id.effectItem);
            effectItem.setImageBitmap(effects.get(index));
            if (index == this.selectedThemeIndex) {
                effectItem.setSelected(true);
            }

            effectItem.setOnClickListener(new ThemeItemClickListener(this, index));
            effectViews.add(effectItem);
            View frameItem = itemView.findViewById(R.id.frameItemLayout);
            effectLayout.addView(frameItem);
        }

    }

    /**
     * Reports a change, and sets Pex_GlobalClass.needRestart, when the old list is longer than the
     * new selection or any shared position holds a different path. Examples: old [a, b] and new
     * [a, b, c] give false, since only the old length is walked; [a, b] to [b, a] gives true.
     */
    public final boolean isImageListChanged() {
        if (this.imageList.size() > this.app.getSelectedImages().size()) {
            Pex_GlobalClass.needRestart = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        } else {
            for (int i = 0; i < this.imageList.size(); ++i) {
                if (!this.imageList.get(i).imagePath.equals(this.app.getSelectedImages().get(i).imagePath)) {
                    Pex_GlobalClass.needRestart = true;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True whenever ConnectivityManager reports an active network, false when it reports none.
     */
    public boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Hides the sticker handles so they aren't captured, stores the capture in lastFrameBitmap,
     * records the theme frame pattern, stops the ticks and replaces this screen with
     * Pex_Progress_Activy.
     */
    public final void goToProgress() {
        if (this.textStickerView != null) {
            this.textStickerView.hideControls();
        }

        if (this.currentStickerView != null) {
            this.currentStickerView.hideControls();
        }

        lastFrameBitmap = this.captureFrame(this.bitmapLayout);
        // Set once any theme's frames were loaded, which onCreate does for theme 0.
        if (OutputPaths.themeLoaded) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.themes.get(this.selectedThemeIndex).getZip());
            // The %d stays in the pattern for a frame number, matching the d1.png … dn.png names
            // loadThemeFrames reads; for a folder ending in theme1 it is …/theme1/d%d.png.
            sb.append("/d%d.png");
            OutputPaths.framePattern = sb.toString();
            Log.e("spiderloadProgress: ", OutputPaths.framePattern);
        }

        // Without this the pending tick would still call advanceFrame after finish().
        this.handler.removeCallbacks(this.playbackController);
        this.startActivity(new Intent(this.app, Pex_Progress_Activy.class));
        this.finish();
    }

    /**
     * Answered in onActivityResult as request 101, which prepares the new track.
     */
    public void openAudioPicker() {
        this.startActivityForResult(new Intent(this, Pex_audiotab_activy.class), 101);
    }

    /**
     * Unzips assets/<name>.zip into <theme dir>/<name> only when that folder doesn't exist yet, so
     * later launches reuse it. An IOException, such as a missing asset, is printed and the theme
     * is skipped.
     */
    public final void extractThemeAsset(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(OutputPaths.getThemeDir(this));
        sb.append("/");
        sb.append(name);
        File f = new File(sb.toString());
        if (!f.exists()) {
            try {
                sb = new StringBuilder();
                sb.append(OutputPaths.getThemeDir(this));
                sb.append("/");
                sb.append(name);
                ZipExtractor.unzip(this.getAssets().open(name + ".zip"), sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears and refills stickerCategories with one unselected model per entry of the sticker
     * directory, each holding the path of its thumb.png.
     */
    public final void loadStickerCategories() {
        this.stickerCategories.clear();
        File stickerCacheDir = new File(OutputPaths.getStickerDir(this));
        File[] categoryDirs = stickerCacheDir.listFiles();
        int count = categoryDirs.length;

        for (int index = 0; index < count; ++index) {
            File categoryDir = categoryDirs[index];
            StringBuilder sb = new StringBuilder();
            sb.append(categoryDir.getAbsolutePath());
            sb.append("/thumb.png");
            StickerCategoryModel model = new StickerCategoryModel(sb.toString(), false);
            this.stickerCategories.add(model);
            Log.e("loadStickerCategory: ", categoryDir.getAbsolutePath() + "/thumb.png");
        }

    }

    /**
     * Records categoryPath as the selected folder and collects its files whose absolute path lacks
     * "thumb". When the folder doesn't exist or isn't a directory the list is left empty.
     */
    public void loadStickerItems(String categoryPath) {
        selectedStickerFolder = categoryPath;
        this.selectedStickerPaths.clear();
        StringBuilder sb = new StringBuilder();
        sb.append(OutputPaths.getStickerDir(this));
        sb.append("/");
        sb.append(selectedStickerFolder);
        File directory = new File(sb.toString());
        if (directory.isDirectory()) {
            File[] stickerFiles = directory.listFiles();
            int count = stickerFiles.length;

            for (int index = 0; index < count; ++index) {
                File stickerFile = stickerFiles[index];
                if (!stickerFile.getAbsolutePath().contains("thumb")) {
                    this.selectedStickerPaths.add(stickerFile.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Refills themes with one Theme per entry of the theme directory: its folder name, the path of
     * its thumb.png and the folder's absolute path, which getZip later returns. If that path isn't
     * a directory the list stays empty.
     */
    public final void loadThemes() {
        this.themes.clear();
        File themeCacheDir = new File(OutputPaths.getThemeDir(this));
        if (themeCacheDir.isDirectory()) {
            File[] themeDirs = themeCacheDir.listFiles();
            int count = themeDirs.length;

            for (int i = 0; i < count; ++i) {
                File themeDir = themeDirs[i];
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(String.valueOf(themeDir.getAbsoluteFile()));
                iconPath.append("/thumb.png");
                Theme theme = new Theme(themeDir.getAbsoluteFile().getName(), iconPath.toString(), String.valueOf(themeDir.getAbsoluteFile()));
                this.themes.add(theme);

                // The whole list is logged after each addition, so n themes give n(n+1)/2 × 3 log
                // lines; 4 themes give 30.
                for (int logIndex = 0; logIndex < this.themes.size(); ++logIndex) {
                    Log.e("loadThemes name = " + logIndex, this.themes.get(logIndex).getName());
                    Log.e("loadThemes icon = " + logIndex, this.themes.get(logIndex).getIcon());
                    Log.e("loadThemes zip = " + logIndex, this.themes.get(logIndex).getZip());
                }
            }

        }
    }

    /**
     * The grid shows the drawables from loadStickerIds; their click handler is set later by
     * setStickerItemClick.
     */
    public final void initStickerGrid() {
        this.loadStickerIds();
        this.stickerGrid.setAdapter(new StickerAdapter(this, this.stickerResIds));
    }

    /**
     * Stops any running overlay animation, then starts a new one over the d1.png … dn.png files of
     * theme themeIndex, where n counts the folder's files without "thumb" in their path. It marks
     * OutputPaths.themeLoaded so goToProgress records the frame pattern. themeIndex must be valid
     * for themes.
     */
    public void loadThemeFrames(int themeIndex) {
        if (this.activeEffectTask != null) {
            this.activeEffectTask.stop();
        }

        this.selectedThemeIndex = themeIndex;
        this.themeImagePaths = new ArrayList<>();
        File themeDir = new File(this.themes.get(themeIndex).getZip());
        File[] imageFiles = themeDir.listFiles();
        for (File imageFile : imageFiles) {
            if (!imageFile.getAbsolutePath().contains("thumb")) {
                this.themeImagePaths.add(imageFile.getAbsolutePath());
            }
        }

        Collections.sort(this.themeImagePaths, new Comparator<String>() {
            public int compare(String c, String n) {
                return c.compareToIgnoreCase(n);
            }
        });
        int batchCount = this.themeImagePaths.size() / 20;
        ArrayList<String> batchList = new ArrayList<>();

        // Paths are built as d1.png through dn.png, where n is the number of non-thumb files;
        // with 21 files that is d1.png through d21.png. An empty folder yields an empty list.
        for (int i = 1; i <= this.themeImagePaths.size(); ++i) {
            StringBuilder sb = new StringBuilder();
            sb.append(themeDir.getAbsolutePath());
            sb.append("/d");
            sb.append(i);
            sb.append(".png");
            batchList.add(sb.toString());
        }

        // The task draws into overlayEffectView; activeEffectTask keeps it so pause, resume and
        // the next theme load can stop or start it.
        this.activeEffectTask = EffectProcessor.with(this).createTask(this.overlayEffectView, batchList, 20);
        this.activeEffectTask.start();
        OutputPaths.themeLoaded = true;
    }

    /**
     * Only calls goToProgress; the save button reaches it after any interstitial ad is done.
     */
    public void saveAndProceed() {
        this.goToProgress();
    }

    /**
     * Called from the duration list. The service is stopped, its cache folder is deleted in the
     * background and the frame list is cleared. restartSlideshow then runs 1 s later with the
     * loader shown. isCreationStopped is set before stopService.
     */
    public void reloadAfterAd(AdController adHelper) {
        Pex_GlobalClass.isCreationStopped = true;

        this.stopService(new Intent(this, PexImageCreatorService.class));
        // A fresh RequestManager replaces the old one before memory is cleared.
        this.glideManager = com.bumptech.glide.Glide.with(this);
        com.bumptech.glide.Glide.get(this).clearMemory();
        // The theme isn't changed here: its own folder is deleted and its name set again, so
        // frames are rebuilt for the same theme.
        this.clearCacheInBackground(this.app.selectedTheme.toString());
        this.app.videoImages.clear();
        this.app.setCurrentTheme(this.app.selectedTheme.toString());
        loaderView.setVisibility(View.VISIBLE);
        // Stopped now; the startMusicFlow that restartSlideshow schedules prepares or copies a
        // track again.
        if (this.musicPlayer != null) {
            this.musicPlayer.stop();
        }

        this.handler.postDelayed(new Runnable() {
            public void run() {
                Pex_Preview_Activy.this.restartSlideshow();
            }
        }, 1000L);
    }

    /**
     * Looks up each toolbar button and panel and gives every button its handler. It uses
     * durationLayout, textButtonLayout and durationRecycler from initViews, so it must run after
     * that.
     */
    public final void bindToolbarButtons() {
        this.stickerPanel = (LinearLayout) this.findViewById(R.id.stickerLayout);
        this.stickerGrid = (GridView) this.findViewById(R.id.rvselect_strickers);
        this.styleLayout = (LinearLayout) this.findViewById(R.id.ll_styletheme_layout);
        this.styleButtonLayout = (LinearLayout) this.findViewById(R.id.ll_ivStyle_theme_click);
        this.styleIcon = (ImageView) this.findViewById(R.id.ivStyle_theme);
        this.styleLabel = (TextView) this.findViewById(R.id.txtStyle);
        this.styleButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler resets the whole toolbar first, then shows its own panel and
                // switches its icon and label to the selected look.
                ClickAnimator.animate(styleButtonLayout);
                resetMenuIcons();
                styleIcon.setImageResource(R.drawable.ic_menu_transition_sel);
                styleLayout.setVisibility(View.VISIBLE);
                styleLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
        this.frameLayout = (LinearLayout) this.findViewById(R.id.ll_frame_layout);
        this.frameButtonLayout = (LinearLayout) this.findViewById(R.id.ll_ivFramerecycle_click);
        this.frameIcon = (ImageView) this.findViewById(R.id.ivFramerecycle);
        this.frameLabel = (TextView) this.findViewById(R.id.txtFrame);
        this.frameButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(frameButtonLayout);
                ClickAnimator.clickCount = 1;
                resetMenuIcons();
                // The frame and duration panels share editViewLayout; this shows it with the frame
                // list and hides the duration list.
                editViewLayout.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                durationRecycler.setVisibility(View.GONE);
                frameIcon.setImageResource(R.drawable.ic_menu_frame_sel);
                frameLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
        this.overlayButtonLayout = (LinearLayout) this.findViewById(R.id.ll_ivoverlay_click);
        this.overlayLayout = (LinearLayout) this.findViewById(R.id.ll_overlay_layout);
        this.overlayIcon = (ImageView) this.findViewById(R.id.ivoverlay);
        this.overlayLabel = (TextView) this.findViewById(R.id.txtOverlay);
        this.overlayButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(overlayButtonLayout);
                resetMenuIcons();
                overlayLayout.setVisibility(View.VISIBLE);
                overlayIcon.setImageResource(R.drawable.ic_filter_img_sel);
                overlayLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
        this.addPhotoLayout = (LinearLayout) this.findViewById(R.id.ll_ibAddPhoto_click);
        this.photoLabel = (TextView) this.findViewById(R.id.txtPhoto);
        this.addPhotoIcon = (ImageView) this.findViewById(R.id.ibAddPhoto);
        this.addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(addPhotoLayout);
                resetMenuIcons();
                // needRestart and editMode are set before the gallery opens; its result returns as
                // request 4444, where onActivityResult clears editMode and checks the photo list.
                Pex_GlobalClass.needRestart = true;
                app.editMode = true;

                for (int index = 0; index < app.getSelectedImages().size(); ++index) {
                    Log.e("spider-before", Pex_Preview_Activy.this.app.getSelectedImages().get(index).imagePath);
                }

                Intent intent = new Intent(Pex_Preview_Activy.this, Pex_GalleryActivy.class);
                startActivityForResult(intent.putExtra("onActivity", true), 4444);
                addPhotoIcon.setImageResource(R.drawable.ic_add_imgsel);
                photoLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
        this.editViewLayout = (LinearLayout) this.findViewById(R.id.ll_edit_view);
        this.editButtonLayout = (LinearLayout) this.findViewById(R.id.ll_iveditview_click);
        this.editIcon = (ImageView) this.findViewById(R.id.iveditview);
        this.editLabel = (TextView) this.findViewById(R.id.txtEdit);
        this.editButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(editButtonLayout);
                resetMenuIcons();
                editViewLayout.setVisibility(View.VISIBLE);
                editIcon.setImageResource(R.drawable.ic_more_imgsel);
                editLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
        this.musicButtonLayout = (LinearLayout) this.findViewById(R.id.ll_ibAddMusic_click);
        this.musicLabel = (TextView) this.findViewById(R.id.txtMusic);
        this.musicIcon = (ImageView) this.findViewById(R.id.ibAddMusic);
        this.musicButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Music stops before the ad or picker; prepareMusic makes a new player when
                // request 101 comes back.
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }

                ClickAnimator.animate(musicButtonLayout);
                resetMenuIcons();
                musicIcon.setImageResource(R.drawable.ic_menu_music_sel);
                musicLabel.setTextColor(getResources().getColor(R.color.orangelight));
                InterstitialAd mInterstitialAd = Pex_Preview_Activy.this.app.interstitialAd;
                // With an ad loaded the picker opens only from the dismiss or show-failure
                // callback, each clearing and reloading the ad first; with none it opens at once.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(Pex_Preview_Activy.this);
                    Pex_Preview_Activy.this.app.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            Pex_Preview_Activy.this.app.interstitialAd = null;
                            Pex_Preview_Activy.this.app.loadInterstitialAd();
                            Pex_Preview_Activy.this.openAudioPicker();
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Pex_Preview_Activy.this.app.interstitialAd = null;
                            Pex_Preview_Activy.this.app.loadInterstitialAd();
                            Pex_Preview_Activy.this.openAudioPicker();
                        }

                        public void onAdShowedFullScreenContent() {
                            // A shown ad only drops the reference here; the next one loads on
                            // dismissal.
                            Pex_Preview_Activy.this.app.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                } else {
                    Pex_Preview_Activy.this.openAudioPicker();
                }

            }
        });
        this.textIcon = (ImageView) this.findViewById(R.id.ibAddText);
        this.textLabel = (TextView) this.findViewById(R.id.txtText);
        this.textButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(textButtonLayout);
                resetMenuIcons();
                textIcon.setImageResource(R.drawable.ic_menu_text_sel);
                textLabel.setTextColor(getResources().getColor(R.color.orangelight));
                // The text screen returns as request 5555, which adds
                // Pex_Textnew_Activy.textBitmap as a sticker.
                startActivityForResult(new Intent(Pex_Preview_Activy.this, Pex_Textnew_Activy.class), 5555);
            }
        });
        this.stickerIcon = (ImageView) this.findViewById(R.id.ibAddStrickers);
        this.stickerLabel = (TextView) this.findViewById(R.id.txtSticker);
        LinearLayout ll_ibAddStrickers = (LinearLayout) this.findViewById(R.id.ll_ibAddStrickers);
        // The handler is on the icon itself; it shows the sticker grid and panel and binds the
        // grid's item handler.
        this.stickerIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(stickerIcon);
                ClickAnimator.clickCount = 1;
                resetMenuIcons();
                stickerGrid.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.VISIBLE);
                stickerIcon.setImageResource(R.drawable.ic_menu_sticker_sel);
                stickerLabel.setTextColor(getResources().getColor(R.color.orangelight));
                setStickerItemClick();
            }
        });
        this.durationIcon = (ImageView) this.findViewById(R.id.ibAddDuration);
        this.durationLabel = (TextView) this.findViewById(R.id.txtDuration);
        this.durationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickAnimator.animate(durationLayout);
                resetMenuIcons();
                // Shows editViewLayout with the duration list and hides the frame list, the
                // reverse of the frame button.
                editViewLayout.setVisibility(View.VISIBLE);
                durationRecycler.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                durationIcon.setImageResource(R.drawable.ic_dur_imgsel);
                durationLabel.setTextColor(getResources().getColor(R.color.orangelight));
            }
        });
    }

    /**
     * Runs the deferred action in pendingAction, then sets it back to 0. Action 1 loads theme
     * itemIndex and resumes playback, action 2 redraws the last border or clears it for position
     * 0, and action 3 resets playback and adds the image at pendingImagePath as a sticker.
     */
    public void dispatchPending() {
        if (this.pendingAction == 1) {
            this.loadThemeFrames(this.itemIndex);
            this.playbackController.resumePlayback();
        } else if (this.pendingAction == 2) {
            if (this.pendingBitmapIndex == 0) {
                this.showEffectBitmap(null);
            } else {
                this.showEffectBitmap(this.lastEffectBitmap);
            }
        } else if (this.pendingAction == 3) {
            File imgFile = new File(this.pendingImagePath);
            Bitmap img = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            this.playbackController.resetPlayback();
            // The two-argument inflate attaches the new layout to stickerContainer and returns the
            // container, so the new sticker is its last child.
            FrameLayout frameLayout = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
            this.currentStickerView = (SingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
            // The tag's index equals the registry size before the add, which is the position the
            // new entry takes.
            this.currentStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
            StickerRegistry.stickers.add(new StickerEntry(this.currentStickerView, StickerRegistry.stickers.size()));
            StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
            this.currentStickerView.setDrawable(new BitmapDrawable(this.getResources(), img));
            this.currentStickerView.refresh();

            // Controls are hidden on every sticker, the new one included.
            for (int i = 0; i < StickerRegistry.stickers.size(); ++i) {
                StickerRegistry.stickers.get(i).view.hideControls();
            }
        }

        this.pendingAction = 0;
    }

    /**
     * No-op without a player or when it isn't playing.
     */
    public void pauseMusic() {
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }

    }

    /**
     * Starts the player when one exists and isn't playing; a player already playing is left alone.
     */
    public void resumeMusic() {
        if (this.musicPlayer != null && !this.musicPlayer.isPlaying()) {
            this.musicPlayer.start();
        }

    }

    /**
     * Replaces musicPlayer, releasing the old one, with a looping player for app.getMusicData().
     * With no music data the current player, possibly null, stays. MediaPlayer.create returns an
     * already prepared player, so the prepare() call can throw IllegalStateException, which is
     * caught.
     */
    public void prepareMusic() {
        MusicData musicData = this.app.getMusicData();
        if (musicData != null) {
            if (this.musicPlayer != null) {
                this.musicPlayer.release();
            }
            this.musicPlayer = MediaPlayer.create(this, Uri.fromFile(new File(musicData.track_data)));
            this.musicPlayer.setLooping(true);

            try {
                this.musicPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Discards the current frames and starts generation again for app.getCurrentTheme(), then
     * resets playback. isCreationStopped is cleared before startService. Music and the border
     * overlay come back after a fixed 5 s.
     */
    public void restartSlideshow() {
        Pex_GlobalClass.needRestart = false;
        // toArray copies the paths into an array before the list is cleared, so the scan still
        // gets every old path.
        scanAndDeleteFiles(this, this.app.videoImages);
        this.app.videoImages.clear();
        // A new list replaces the old object; anything still holding the old one keeps that
        // emptied list.
        this.app.videoImages = new ArrayList<>();
        StoragePaths.resetFolders();
        Pex_GlobalClass.isCreationStopped = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent intent = new Intent(this.app, PexImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getCurrentTheme());
        this.app.startService(intent);
        this.handler.removeCallbacks(this.playbackController);
        // Removing the tick first and then resetting leaves playback paused at frame 0 until
        // startMusicFlow resumes it.
        this.playbackController.resetPlayback();
        com.bumptech.glide.Glide.get(this).clearMemory();
        (new Thread(new Runnable() {
            public void run() {
                // Glide's clearDiskCache must not run on the main thread, so it gets its own
                // thread.
                com.bumptech.glide.Glide.get(Pex_Preview_Activy.this).clearDiskCache();
            }
        })).start();
        this.glideManager = com.bumptech.glide.Glide.with(this);
        // After 5 s the music flow resumes playback and the last border is drawn again; a null
        // currentBitmap draws nothing.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                Pex_Preview_Activy.this.startMusicFlow();
                Pex_Preview_Activy.this.showFrameImage(currentBitmap);
            }
        }, 5000L);
    }

    /**
     * Moves the music to the seek position: currentFrame / 30 × frameDuration seconds, in ms,
     * modulo the track length. Example: frame 60 at 2.5 s is 5000 ms, which on a 4000 ms track
     * seeks to 1000. An IllegalStateException from the player is printed; without a player nothing
     * happens.
     */
    public final void seekMusic() {
        if (this.musicPlayer != null) {
            try {
                this.musicPlayer.seekTo((int) ((float) this.currentFrame / 30.0F * this.frameDuration * 1000.0F) % this.musicPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each tap on the sticker icon sets this listener again, replacing the earlier one. A grid tap
     * decodes the drawable at that position and adds it as a sticker the same way dispatchPending
     * action 3 does.
     */
    public void setStickerItemClick() {
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerResIds.get(position).intValue());
                FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                currentStickerView = (SingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                currentStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(currentStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                currentStickerView.setDrawable(new BitmapDrawable(getResources(), bitmap));
                currentStickerView.refresh();

                for (int i = 0; i < StickerRegistry.stickers.size(); ++i) {
                    StickerRegistry.stickers.get(i).view.hideControls();
                }

            }
        });
    }

    /**
     * Sets up playback fields and lists and starts the music flow. It reads app on its first line,
     * relying on onCreate having assigned it; the line below assigns the same singleton again. At
     * least one photo must be selected, since the first one is shown as the still preview.
     */
    public final void init() {
        this.frameDuration = app.getFrameDuration();
        this.inflater = LayoutInflater.from(this);
        this.glideManager = com.bumptech.glide.Glide.with(this);
        this.imageList = (this.app = Pex_GlobalClass.getInstance()).getSelectedImages();
        // Example: frameCount 30 and 4 images give (int)(120 × 1.2) = 144.
        this.playSeekBar.setMax((int) ((double) ((int) AppConfig.frameCount * this.imageList.size()) * 1.2D));
        // The first end label omits the 3 s added later: 4 photos × 2.5 s = 10, shown as "00:10".
        int duration = (int) ((float) this.imageList.size() * this.frameDuration);
        this.endTimeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
        this.initRecyclers();
        // The first selected photo shows until advanceFrame draws generated frames.
        this.glideManager.load(this.app.getSelectedImages().get(0).imagePath).into(this.previewImage);
        this.startMusicFlow();
    }

    /**
     * Null clears the border overlay and leaves currentBitmap as it was; a bitmap becomes
     * currentBitmap and is drawn at the video size.
     */
    public void showEffectBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.frameOverlay.setImageBitmap(null);
        } else {
            this.currentBitmap = bitmap;
            this.showFrameImage(this.currentBitmap);
        }

    }

    /**
     * With a user-chosen track, playback restarts from frame 0 with that track. Otherwise
     * MusicDownloadTask copies the theme's track on a worker thread and then starts playback, even
     * if the copy failed.
     */
    public void startMusicFlow() {
        if (this.app.musicSelected) {
            this.currentFrame = 0;
            this.prepareMusic();
            this.playbackController.resumePlayback();
        } else {
            (new Pex_Preview_Activy.MusicDownloadTask()).start();
        }

    }

    /**
     * The theme list is a one-row horizontal grid of MusicTrack values; the duration list has one
     * row per speedOptions entry.
     */
    public final void initRecyclers() {
        this.themeAdapter = new ThemeAdapter(this);
        this.themeRecycler.setLayoutManager(new GridLayoutManager(this, 1, LinearLayout.HORIZONTAL, false));
        this.themeRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.themeRecycler.setAdapter(this.themeAdapter);
        this.durationRecycler.setHasFixedSize(true);
        this.durationRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        this.durationRecycler.setAdapter(new DurationAdapter(this));
    }

    /**
     * Position i in the sticker grid maps to the i-th id added here, 56 in all, so inserting an id
     * shifts every later position.
     */
    public final void loadStickerIds() {
        this.stickerResIds = new ArrayList<>();
        this.stickerResIds.add(R.drawable.sticker_01);
        this.stickerResIds.add(R.drawable.sticker_02);
        this.stickerResIds.add(R.drawable.sticker_03);
        this.stickerResIds.add(R.drawable.sticker_04);
        this.stickerResIds.add(R.drawable.sticker_05);
        this.stickerResIds.add(R.drawable.sticker_06);
        this.stickerResIds.add(R.drawable.sticker_07);
        this.stickerResIds.add(R.drawable.sticker_08);
        this.stickerResIds.add(R.drawable.sticker_09);
        this.stickerResIds.add(R.drawable.sticker_10);
        this.stickerResIds.add(R.drawable.sticker_11);
        this.stickerResIds.add(R.drawable.sticker_12);
        this.stickerResIds.add(R.drawable.sticker_13);
        this.stickerResIds.add(R.drawable.sticker_14);
        this.stickerResIds.add(R.drawable.sticker_16);
        this.stickerResIds.add(R.drawable.sticker_17);
        this.stickerResIds.add(R.drawable.sticker_18);
        this.stickerResIds.add(R.drawable.sticker_19);
        this.stickerResIds.add(R.drawable.sticker_20);
        this.stickerResIds.add(R.drawable.sticker_21);
        this.stickerResIds.add(R.drawable.sticker_22);
        this.stickerResIds.add(R.drawable.sticker_23);
        this.stickerResIds.add(R.drawable.sticker_24);
        this.stickerResIds.add(R.drawable.sticker_25);
        this.stickerResIds.add(R.drawable.sticker_27);
        this.stickerResIds.add(R.drawable.sticker_28);
        this.stickerResIds.add(R.drawable.sticker_29);
        this.stickerResIds.add(R.drawable.sticker_30);
        this.stickerResIds.add(R.drawable.sticker_31);
        this.stickerResIds.add(R.drawable.sticker_32);
        this.stickerResIds.add(R.drawable.sticker_33);
        this.stickerResIds.add(R.drawable.sticker_34);
        this.stickerResIds.add(R.drawable.sticker_35);
        this.stickerResIds.add(R.drawable.sticker_36);
        this.stickerResIds.add(R.drawable.sticker_37);
        this.stickerResIds.add(R.drawable.sticker_38);
        this.stickerResIds.add(R.drawable.sticker_39);
        this.stickerResIds.add(R.drawable.sticker_40);
        this.stickerResIds.add(R.drawable.sticker_41);
        this.stickerResIds.add(R.drawable.sticker_42);
        this.stickerResIds.add(R.drawable.sticker_43);
        this.stickerResIds.add(R.drawable.sticker_44);
        this.stickerResIds.add(R.drawable.sticker_45);
        this.stickerResIds.add(R.drawable.sticker_46);
        this.stickerResIds.add(R.drawable.sticker_47);
        this.stickerResIds.add(R.drawable.sticker_48);
        this.stickerResIds.add(R.drawable.sticker_49);
        this.stickerResIds.add(R.drawable.sticker_50);
        this.stickerResIds.add(R.drawable.sticker_51);
        this.stickerResIds.add(R.drawable.sticker_52);
        this.stickerResIds.add(R.drawable.sticker_53);
        this.stickerResIds.add(R.drawable.sticker_54);
        this.stickerResIds.add(R.drawable.sticker_55);
        this.stickerResIds.add(R.drawable.sticker_56);
        this.stickerResIds.add(R.drawable.sticker_57);
        this.stickerResIds.add(R.drawable.sticker_58);
    }

    /**
     * Scales to exactly videoWidth × videoHeight, ignoring aspect ratio and without filtering,
     * into a new bitmap each call; null leaves the overlay as it is.
     */
    public void showFrameImage(Bitmap bitmap) {
        if (bitmap != null) {
            this.frameOverlay.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Pex_GlobalClass.videoWidth, Pex_GlobalClass.videoHeight, false));
        }

    }

    /**
     * Every result clears editMode. Only RESULT_OK is handled further: 100 theme list, 101 audio
     * picker, 444 sticker category, 4444 gallery and 5555 text; other codes change nothing else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.app.editMode = false;
        if (resultCode == RESULT_OK) {
            int index;
            String name;
            if (requestCode == 100) {
                this.loadThemes();
                index = 0;
                // data must be non-null and hold a "result" string, or this throws.
                name = data.getStringExtra("result").toLowerCase();

                // The loop doesn't stop at a match, so every theme with that name, ignoring case,
                // is loaded in turn and the last one wins.
                while (index < this.themes.size()) {
                    if (this.themes.get(index).getName().equalsIgnoreCase(name)) {
                        this.loadEffectThumbs();
                        this.loadThemeFrames(index);
                        this.playbackController.resumePlayback();
                    }

                    ++index;
                }
            } else if (requestCode == 101) {
                // Only prepares the new track; playback isn't resumed here. The picker answers
                // result=false when left without a track.
                this.app.musicSelected = data.getBooleanExtra("result", false);
                this.currentFrame = 0;
                this.prepareMusic();
            } else if (requestCode == 444) {
                this.loadStickerCategories();
                name = data.getStringExtra("result");

                for (index = 0; index < this.stickerCategories.size(); ++index) {
                    // A category matches when its thumb path contains the returned name.
                    if (this.stickerCategories.get(index).getPath().contains(name)) {
                        for (int other = 0; other < this.stickerCategories.size(); ++other) {
                            this.stickerCategories.get(other).setSelected(false);
                        }

                        this.stickerCategories.get(index).setSelected(true);
                        this.loadStickerItems(name);
                        this.playbackController.resumePlayback();
                        throw null;
                    }
                }
            } else if (requestCode == 4444) {
                for (index = 0; index < this.app.getSelectedImages().size(); ++index) {
                    Log.e("spider-after", this.app.getSelectedImages().get(index).imagePath);
                }

                // A reordered, removed or replaced photo stops the service and resets playback;
                // ServiceRestartTask starts generation again 1 s later.
                if (this.isImageListChanged()) {
                    this.stopService(new Intent(this.getApplicationContext(), PexImageCreatorService.class));
                    this.playbackController.resetPlayback();
                    this.playSeekBar.postDelayed(new Pex_Preview_Activy.ServiceRestartTask(), 1000L);
                    // End time comes from the old list, before it is replaced: with 5 old photos
                    // at 2.5 s it is (5 − 1) × 2.5 = 10, shown as "00:10".
                    int endTime = (int) ((float) (this.imageList.size() - 1) * this.frameDuration);
                    this.imageList = this.app.getSelectedImages();
                    // Here the maximum is (n − 1) × 30 ticks, e.g. 6 photos give 150, not the
                    // frameCount formula used in init.
                    this.playSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                    this.endTimeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(endTime / 60), Integer.valueOf(endTime % 60)}));
                    return;
                }

                // Reached for an unchanged list or appended photos; when
                // PexImageCreatorService.done is set, generation restarts at once with an empty
                // frame list and playback rewinds.
                if (PexImageCreatorService.done) {
                    Pex_GlobalClass.needRestart = false;
                    this.app.videoImages.clear();
                    this.app.editIndex = Integer.MAX_VALUE;
                    Intent serviceIntent = new Intent(this.getApplicationContext(), PexImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", this.app.getCurrentTheme());
                    this.startService(serviceIntent);
                    this.currentFrame = 0;
                    this.playSeekBar.setProgress(0);
                }

                // Same end time and maximum as the branch above, again from the list before it is
                // replaced.
                int endTime = (int) ((float) (this.imageList.size() - 1) * this.frameDuration);
                this.imageList = this.app.getSelectedImages();
                this.playSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                this.endTimeLabel.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(endTime / 60), Integer.valueOf(endTime % 60)}));
            } else if (requestCode == 5555) {
                this.playbackController.resetPlayback();
                // Same sticker insertion as dispatchPending action 3, but the bitmap is
                // Pex_Textnew_Activy.textBitmap.
                FrameLayout stickerFrame = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
                this.textStickerView = (SingleFingerView) stickerFrame.getChildAt(stickerFrame.getChildCount() - 1);
                this.textStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(this.textStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                this.textStickerView.setDrawable(new BitmapDrawable(this.getResources(), Pex_Textnew_Activy.textBitmap));
                this.textStickerView.refresh();

                for (index = 0; index < StickerRegistry.stickers.size(); ++index) {
                    StickerRegistry.stickers.get(index).view.hideControls();
                }
            }
        }

    }

    /**
     * The first back press with the edit panel hidden only shows it again; the next stops music
     * and the service and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.editPanel.getVisibility() != View.VISIBLE) {
            this.editPanel.setVisibility(View.VISIBLE);
            this.app.editMode = false;
        } else {
            this.pauseMusic();

            try {
                // stop() can throw on a player in the wrong state, so it is caught and printed.
                if (this.musicPlayer != null) {
                    this.musicPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.stopService(new Intent(this.getApplicationContext(), PexImageCreatorService.class));
            this.finish();
        }
    }

    /**
     * The back arrow behaves like the system back key; a tap on the video toggles pause and
     * resume.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            this.onBackPressed();
        } else if (id == R.id.video_clicker) {
            if (this.playbackController.isPaused()) {
                this.playbackController.resumePlayback();
            } else {
                this.playbackController.pausePlayback();
            }
        }

    }

    /**
     * The frame list is emptied and the service started before views are looked up; then views,
     * playback and handlers are set up, two bundled themes are extracted and theme 0's overlay
     * starts. An exception in initViews is only printed, while later steps still use its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pex_activy_preview);
        this.adController = new AdController(this);

        this.app = Pex_GlobalClass.getInstance();
        this.app.videoImages.clear();
        Pex_GlobalClass.needRestart = false;
        Intent intent = new Intent(this.getApplicationContext(), PexImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getCurrentTheme());
        this.startService(intent);
        try {
            this.initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.init();
        this.bindClickListeners();
        // Runs while pendingAction is still 0.
        this.refreshPending();
        this.bindToolbarButtons();
        this.saveButton = (LinearLayout) this.findViewById(R.id.btnSaveNext);
        this.saveProgressBar = (ProgressBar) this.findViewById(R.id.ProgressBarsaveData1);
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveProgressBar.setVisibility(View.GONE);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InterstitialAd mInterstitialAd = app.interstitialAd;
                // Same ad pattern as the music button: saving happens in the dismiss or failure
                // callback, or at once with no ad loaded, and swaps the button for the progress
                // bar.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(Pex_Preview_Activy.this);
                    app.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            app.interstitialAd = null;
                            app.loadInterstitialAd();
                            ClickAnimator.animate(saveButton);
                            saveAndProceed();
                            saveButton.setVisibility(View.GONE);
                            saveProgressBar.setVisibility(View.VISIBLE);
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            app.interstitialAd = null;
                            app.loadInterstitialAd();
                            ClickAnimator.animate(saveButton);
                            saveAndProceed();
                            saveButton.setVisibility(View.GONE);
                            saveProgressBar.setVisibility(View.VISIBLE);
                        }

                        public void onAdShowedFullScreenContent() {
                            app.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                } else {
                    ClickAnimator.animate(saveButton);
                    saveAndProceed();
                    saveButton.setVisibility(View.GONE);
                    saveProgressBar.setVisibility(View.VISIBLE);
                }

            }
        });
        // i runs 1 and 2, extracting "theme1" and "theme2".
        for (int i = 1; i < 3; ++i) {
            this.extractThemeAsset("theme" + i);
        }
        loadThemes();
        this.loadEffectThumbs();
        // Needs at least one theme; with the theme directory empty, themes.get(0) throws
        // IndexOutOfBoundsException.
        this.loadThemeFrames(0);
        this.initStickerGrid();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops reposting the tick and halts the overlay animation and the music.
        this.playbackController.pausePlayback();
    }

    /**
     * The player is let go with the screen, and the ticks and delayed restarts posted on handler
     * are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, including setProgress calls from advanceFrame and resetPlayback,
        // moves currentFrame.
        this.currentFrame = progress;
        if (this.userSeeking) {
            // During a drag progress is capped at the generated frames; the cap's own setProgress
            // call can re-enter this method with the capped value before advanceFrame shows the
            // frame.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            this.advanceFrame();
            this.seekMusic();
        }

    }

    /**
     * Restores the save button hidden by a save attempt when the user returns to this screen.
     */
    @Override
    public void onResume() {
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveProgressBar.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.userSeeking = false;
    }

    /**
     * Lists every MusicTrack as a theme row with thumbnail, name and a checkbox set for
     * app.selectedTheme. Tapping another row switches the theme and rebuilds the frames; tapping
     * the selected row does nothing.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<Pex_Preview_Activy.ThemeAdapter.ThemeViewHolder> {
        public Pex_GlobalClass globalState = Pex_GlobalClass.getInstance();
        public Pex_Preview_Activy activity;
        public ArrayList<MusicTrack> themes;
        public LayoutInflater inflater;

        public ThemeAdapter(Pex_Preview_Activy activity) {
            this.activity = activity;
            this.themes = new ArrayList<>(Arrays.asList(MusicTrack.values()));
            this.inflater = LayoutInflater.from(activity);
            new AdController(activity);
        }

        /**
         * Same background delete as the activity's own method: it returns before the folder is
         * gone.
         */
        public void clearCacheInBackground(final String themeName) {
            (new Thread() {
                public void run() {
                    StoragePaths.deleteThemeFolder(themeName);
                }
            }).start();
        }

        @Override
        public void onBindViewHolder(Pex_Preview_Activy.ThemeAdapter.ThemeViewHolder holder, final int position) {
            MusicTrack info = this.themes.get(position);
            com.bumptech.glide.Glide.with(this.globalState).load(info.getThumb()).into(holder.thumbView);
            holder.nameView.setText(info.toString());
            holder.selectBox.setChecked(info == this.globalState.selectedTheme);
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // MusicTrack.values() makes this an enum, so identity comparison is enough.
                    if (themes.get(position) != globalState.selectedTheme) {
                        outerActivity().themeChanged = true;
                        Pex_GlobalClass.isCreationStopped = true;
                        Log.e("reset: ", "111111111111200000000000000022222222222");
                        activity.stopService(new Intent(activity.getApplicationContext(), PexImageCreatorService.class));
                        // The folder deleted is that of the theme being left, since its name is
                        // read before selectedTheme is replaced.
                        ThemeAdapter.this.clearCacheInBackground(ThemeAdapter.this.globalState.selectedTheme.toString());
                        globalState.videoImages.clear();
                        globalState.selectedTheme = themes.get(position);
                        globalState.setCurrentTheme(globalState.selectedTheme.toString());
                        loaderView.setVisibility(View.VISIBLE);
                        // restartSlideshow runs 1 s later, after stopService; the loader stays up
                        // until advanceFrame finds a new frame.
                        activity.handler.postDelayed(new Runnable() {
                            public void run() {
                                activity.restartSlideshow();
                            }
                        }, 1000L);
                        // Rebinding moves the checkmark to the new row.
                        ThemeAdapter.this.notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public Pex_Preview_Activy.ThemeAdapter.ThemeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View rowView = this.inflater.inflate(R.layout.movie_theme_items, parent, false);
            return new Pex_Preview_Activy.ThemeAdapter.ThemeViewHolder(rowView);
        }

        @Override
        public int getItemCount() {
            return this.themes.size();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public CheckBox selectBox;
            public ImageView thumbView;
            public TextView nameView;
            public View clickArea;
            public View rootView;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                this.selectBox = (CheckBox) itemView.findViewById(R.id.cbSelect);
                this.thumbView = (ImageView) itemView.findViewById(R.id.ivThumb);
                this.nameView = (TextView) itemView.findViewById(R.id.tvThemeName);
                this.clickArea = itemView.findViewById(R.id.clickableView);
                this.rootView = itemView;
            }
        }

        final Pex_Preview_Activy outerActivity() {
            return Pex_Preview_Activy.this;
        }
    }

    /**
     * Copies the selected theme's bundled track to musicDir/temp.mp3, stores it as the app's
     * music data, then starts playback on the UI thread. Any exception is swallowed and playback
     * still starts, using whatever music data app already holds; nothing plays if that is null.
     */
    public class MusicDownloadTask extends Thread {
        /**
         * The track is read once, at the start, so a theme change during the copy doesn't affect
         * it.
         */
        @Override
        public void run() {
            MusicTrack track = Pex_Preview_Activy.this.app.selectedTheme;

            try {
                File musicDir = StoragePaths.musicDir;
                // mkdirs does nothing when the folder already exists.
                musicDir.mkdirs();
                File mf = new File(musicDir, "temp.mp3");
                // An earlier temp.mp3 is removed before copying.
                if (mf.exists()) {
                    StoragePaths.deleteFile(mf);
                }

                InputStream is = Pex_Preview_Activy.this.getResources().openRawResource(track.getMusic());
                FileOutputStream fos = new FileOutputStream(mf);
                byte[] buffer = new byte[1024];

                int bytesread;
                try {
                    // Copies in 1 KB chunks until read returns 0 or -1; the finally closes both
                    // streams even when a read or write throws.
                    while ((bytesread = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesread);
                    }
                } finally {
                    is.close();
                    fos.close();
                }

                // This player is only used to learn the track length; it isn't the one that plays.
                final MediaPlayer player = new MediaPlayer();
                player.setDataSource(mf.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final MusicData musicData = new MusicData();
                musicData.track_data = mf.getAbsolutePath();
                // Set before prepare(), which reports to it; the player only reads the length.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        musicData.track_duration = mp.getDuration();
                        mp.release();
                    }
                });
                // prepare() blocks this worker thread, not the UI thread; if it throws,
                // setMusicData is skipped.
                player.prepare();
                musicData.track_Title = "temp";
                Pex_Preview_Activy.this.app.setMusicData(musicData);
            } catch (Exception e) {
            }

            // Runs after a failure too, so playback starts either way.
            Pex_Preview_Activy.this.runOnUiThread(new StartPlaybackTask());
        }

        /**
         * On the UI thread, builds the looping player from app's music data and starts the tick
         * chain.
         */
        public class StartPlaybackTask implements Runnable {
            @Override
            public void run() {
                prepareMusic();
                playbackController.resumePlayback();
            }
        }
    }

    /**
     * Drives playback: run() advances one frame and reposts itself unless paused, and the pause,
     * resume and reset methods switch the effect task, music and play icon to match.
     */
    public class PlaybackController implements Runnable {
        /**
         * Read by run() after each frame; once true, the chain ends after the tick already queued.
         */
        public boolean paused;

        public PlaybackController() {
            new ArrayList<>();
            this.paused = false;
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Pausing doesn't remove a tick already posted; that tick still shows one more frame and
         * then isn't reposted. The play icon fades in over 500 ms and keeps full alpha.
         */
        public void pausePlayback() {
            if (Pex_Preview_Activy.this.activeEffectTask != null) {
                Pex_Preview_Activy.this.activeEffectTask.stop();
            }

            this.paused = true;
            Pex_Preview_Activy.this.pauseMusic();
            AlphaAnimation showAnim = new AlphaAnimation(0.0F, 1.0F);
            showAnim.setDuration(500L);
            showAnim.setFillAfter(true);
            Pex_Preview_Activy.this.playPauseView.startAnimation(showAnim);
            showAnim.setAnimationListener(new PlaybackController.ShowAnimationListener());
        }

        /**
         * Every call posts a new tick in place of any tick still pending, so one chain runs. It
         * restarts the effect task and music and fades the play icon out.
         */
        public void resumePlayback() {
            if (Pex_Preview_Activy.this.activeEffectTask != null) {
                Pex_Preview_Activy.this.activeEffectTask.start();
            }

            this.paused = false;
            Pex_Preview_Activy.this.resumeMusic();
            Pex_Preview_Activy.this.handler.removeCallbacks(Pex_Preview_Activy.this.playbackController);
            Pex_Preview_Activy.this.handler.postDelayed(Pex_Preview_Activy.this.playbackController, Math.round(Pex_Preview_Activy.this.frameDuration * 30.0F));
            AlphaAnimation hideAnim = new AlphaAnimation(1.0F, 0.0F);
            hideAnim.setDuration(500L);
            hideAnim.setFillAfter(true);
            hideAnim.setAnimationListener(new PlaybackController.HideAnimationListener());
            Pex_Preview_Activy.this.playPauseView.startAnimation(hideAnim);
            // A hidden edit panel is shown again and editMode cleared; if
            // PexImageCreatorService.done is set, generation starts once more for the current
            // theme.
            if (Pex_Preview_Activy.this.editPanel.getVisibility() != View.VISIBLE) {
                Pex_Preview_Activy.this.editPanel.setVisibility(View.VISIBLE);
                Pex_Preview_Activy.this.app.editMode = false;
                if (PexImageCreatorService.done) {
                    Intent service = new Intent(Pex_Preview_Activy.this.getApplicationContext(), PexImageCreatorService.class);
                    service.putExtra("selected_theme", Pex_Preview_Activy.this.app.getCurrentTheme());
                    Pex_Preview_Activy.this.startService(service);
                }
            }

        }

        /**
         * Pauses, rewinds to frame 0, stops the player and lets prepareMusic build a new one,
         * since a stopped MediaPlayer can't start again without being prepared; the time label and
         * bar return to 0.
         */
        public void resetPlayback() {
            this.pausePlayback();
            Pex_Preview_Activy.this.currentFrame = 0;
            if (Pex_Preview_Activy.this.musicPlayer != null) {
                Pex_Preview_Activy.this.musicPlayer.stop();
            }

            Pex_Preview_Activy.this.prepareMusic();
            Pex_Preview_Activy.this.timeLabel.setText(String.format("%02d:%02d", new Object[]{0, 0}));
            Pex_Preview_Activy.this.playSeekBar.setProgress(Pex_Preview_Activy.this.currentFrame);
        }

        @Override
        public void run() {
            Pex_Preview_Activy.this.advanceFrame();
            // If pausePlayback ran inside advanceFrame, as resetPlayback does at the end, no
            // further tick is posted.
            if (!this.paused) {
                Pex_Preview_Activy.this.handler.postDelayed(Pex_Preview_Activy.this.playbackController, Math.round(Pex_Preview_Activy.this.frameDuration * 30.0F));
            }

        }

        /**
         * Makes the icon visible as the fade-in starts; setFillAfter then keeps it at full alpha.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
            public void onAnimationStart(Animation animation) {
                Pex_Preview_Activy.this.playPauseView.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * The icon is visible during the fade-out and INVISIBLE at its end, so its layout space is
         * kept.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
            public void onAnimationEnd(Animation animation) {
                Pex_Preview_Activy.this.playPauseView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationStart(Animation animation) {
                Pex_Preview_Activy.this.playPauseView.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    /**
     * One item per border bitmap; a tap hands its position and bitmap to setPendingBitmap.
     */
    public class FrameAdapter extends RecyclerView.Adapter<Pex_Preview_Activy.FrameAdapter.FrameViewHolder> {
        public ArrayList<Bitmap> frames;

        public FrameAdapter(Activity activity, ArrayList<Bitmap> frames) {
            this.frames = frames;
        }

        @Override
        public void onBindViewHolder(Pex_Preview_Activy.FrameAdapter.FrameViewHolder holder, final int position) {
            // Holders aren't recycled, so every item keeps its own view and listener.
            holder.setIsRecyclable(false);
            holder.frameImage.setImageBitmap(this.frames.get(position));
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    outerActivity().setPendingBitmap(position, FrameAdapter.this.frames.get(position));
                }
            });
        }

        @Override
        public Pex_Preview_Activy.FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pax_frame_adapt, parent, false);
            return new Pex_Preview_Activy.FrameAdapter.FrameViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView frameImage;

            public FrameViewHolder(View itemView) {
                super(itemView);
                this.frameImage = (ImageView) itemView.findViewById(R.id.imageView);
            }
        }

        final Pex_Preview_Activy outerActivity() {
            return Pex_Preview_Activy.this;
        }
    }

    /**
     * One row per speedOptions value, checked when it equals frameDuration; a tap changes the
     * duration and rebuilds the frames.
     */
    public class DurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public AdController adHelper;

        public DurationAdapter(Activity activity) {
            this.adHelper = new AdController(activity);
        }

        @Override
        public DurationAdapter.DurationViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View rowView = Pex_Preview_Activy.this.inflater.inflate(R.layout.duration_list_item, parent, false);
            return new DurationAdapter.DurationViewHolder(rowView);
        }

        @Override
        public int getItemCount() {
            return Pex_Preview_Activy.this.speedOptions.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DurationAdapter.DurationViewHolder viewHolder = (DurationAdapter.DurationViewHolder) holder;
            final float duration = Pex_Preview_Activy.this.speedOptions[position];
            // Formatted in the default locale, so 2.5 shows as "2.5 Sec." or with a comma where
            // that is the decimal separator.
            viewHolder.checkedLabel.setText(String.format("%.1f Sec.", new Object[]{duration}));
            CheckedTextView checkedTextView = viewHolder.checkedLabel;
            if (duration == Pex_Preview_Activy.this.frameDuration) {
                checkedTextView.setTextColor(Pex_Preview_Activy.this.getResources().getColor(R.color.colorWhite));
                checkedTextView.setChecked(true);
            } else {
                checkedTextView.setTextColor(Pex_Preview_Activy.this.getResources().getColor(R.color.colorBlack));
                checkedTextView.setChecked(false);
            }

            viewHolder.checkedLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The choice goes into both the field and app, then reloadAfterAd rebuilds the
                    // frames; the rebind moves the check.
                    Pex_Preview_Activy.this.app.setFrameDuration(Pex_Preview_Activy.this.frameDuration = duration);
                    Pex_Preview_Activy.this.speedChanged = true;
                    viewHolder.checkedLabel.setTextColor(Pex_Preview_Activy.this.getResources().getColor(R.color.colorWhite));
                    outerActivity().reloadAfterAd(DurationAdapter.this.adHelper);
                    DurationAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public class DurationViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView checkedLabel;

            public DurationViewHolder(View itemView) {
                super(itemView);
                this.checkedLabel = (CheckedTextView) itemView.findViewById(R.id.text1_chechk);
            }
        }

        final Pex_Preview_Activy outerActivity() {
            return Pex_Preview_Activy.this;
        }
    }

    /**
     * Restarts frame generation for the current theme with an empty list and editIndex at
     * Integer.MAX_VALUE, like the done-flag branch of request 4444.
     */
    public class ServiceRestartTask implements Runnable {
        @Override
        public void run() {
            Pex_GlobalClass.needRestart = false;
            Pex_Preview_Activy.this.app.videoImages.clear();
            Pex_Preview_Activy.this.app.editIndex = Integer.MAX_VALUE;
            Intent intent = new Intent(Pex_Preview_Activy.this.getApplicationContext(), PexImageCreatorService.class);
            intent.putExtra("selected_theme", Pex_Preview_Activy.this.app.getCurrentTheme());
            Pex_Preview_Activy.this.startService(intent);
        }
    }
}
