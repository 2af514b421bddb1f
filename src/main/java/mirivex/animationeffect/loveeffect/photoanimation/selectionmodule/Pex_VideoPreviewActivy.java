/*
 * Editing screen that first runs an ffmpeg pass turning the input into a square 400x400 video,
 * then lets the user lay theme frames, a border frame and image or text stickers over it, and
 * finally renders the result. That first pass ends in FixDoneRunnable, which builds the views and
 * themes. Saving goes through finishEditing, prepareAudioTrack and startVideoRender. Without music
 * RenderTask renders at once; with music MixAudioTask mixes the track, and FfmpegCommandTask hands
 * off to encodeStickerVideo and OverlayRenderTask. Fields such as outputPath, tempVideoPath and
 * saveProgressDialog are shared with those tasks, and stickers are tracked in the static
 * StickerRegistry.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import adapters.CategoryCallback;
import adapters.FrameAdapter;
import adapters.StickerAdapter;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.TextStrickers.SingleFingerView;
import mirivex.animationeffect.loveeffect.photoanimation.Util.EffectProcessor;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_Textnew_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_ThemeList_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.model.AudioFormat;
import mirivex.animationeffect.loveeffect.photoanimation.model.IConvertCallback;
import mirivex.animationeffect.loveeffect.photoanimation.model.StickerCategoryModel;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;

import stickers.StickerEntry;
import stickers.StickerTag;

import tools.AudioConverter;
import utils.ClickAnimator;
import utils.OutputPaths;
import utils.StickerRegistry;
import utils.StoragePaths;

/**
 * Also acts as the FrameAdapter listener, so border picks arrive in onFrameSelected.
 */
public class Pex_VideoPreviewActivy extends AppCompatActivity implements FrameAdapter.OnFrameSelectedListener {
    /**
     * Created by showSaveDialog, shown by startVideoRender and encodeStickerVideo, and dismissed
     * by the render tasks. showSaveDialog must have run before either render starts.
     */
    public Dialog saveProgressDialog;
    /**
     * Written by the render tasks' updateProgress on the UI thread, for example Rendering Video
     * (40%)...
     */
    public TextView saveProgressText;

    public ImageView backButton;
    public View playPauseButton;

    /**
     * Holds one Theme per folder in the theme dir, filled by loadThemes. selectedThemeIndex and
     * the thumbnail positions index into it.
     */
    public ArrayList<Theme> themes;
    public ImageView moreThemesButton;
    /**
     * Folder names, in the same order as the thumbnails built by populateEffectThumbnails.
     */
    public ArrayList<String> themeFolderNames;

    public Pex_GlobalClass globalData;
    public LinearLayout saveNextButton;
    public FrameLayout stickerContainer;
    /**
     * Drawable ids whose list positions are the grid positions the sticker click listener reads.
     */
    public ArrayList<Integer> stickerResIds;


    /**
     * postPendingActions uses this to run armAutoHide once, 15000 ms later.
     */
    public Handler delayHandler = new Handler();
    public boolean autoHideArmed;
    /**
     * Sets autoHideArmed when delayHandler fires.
     */
    public Runnable armAutoHide = new Runnable() {
        @Override
        public void run() {
            autoHideArmed = true;
        }
    };

    /**
     * processPendingAction acts on this value and then sets it back to 0.
     */
    public int pendingAction = 0; // 1 = select theme, 2 = show frame, 3 = add image sticker, 4 = show save dialog, 5 = set up the editor

    /**
     * Source video from the path extra. When it is null, onCreate runs no square-video pass.
     */
    public String inputPath;
    public VideoView videoView;
    /**
     * Main-thread handler on which PlaybackController posts itself again.
     */
    public Handler handler = new Handler();
    /**
     * pausePlayback and resumePlayback animate playPauseButton, so they need initViews to have
     * run.
     */
    public PlaybackController playbackController = new PlaybackController();
    public RelativeLayout effectPreviewLayout;
    /**
     * Frame player for the current theme. selectTheme stops it before making a new one, and
     * PlaybackController stops and restarts it.
     */
    public EffectProcessor.EffectTask effectPlayer;
    /**
     * PlaybackController posts itself again every round(2.5 * 30) = 75 ms.
     */
    public float frameDurationFactor = 2.5f;
    public ImageView overlayImage;
    public LinearLayout effectSelectLayout, stickerPanel, frameOptionsPanel;

    public LayoutInflater inflater;
    public RecyclerView frameEffectList;
    public ImageView stickerIcon, frameIcon, filterIcon, textIcon;
    public TextView stickerLabel, overlayLabel, frameLabel, textLabel;

    public ArrayList<String> categoryFiles;
    public ArrayList<StickerCategoryModel> stickerCategories;


    public CategoryCallback categoryCallback;
    public StickerCategoryAdapter categoryAdapter;
    public RelativeLayout stickerCanvas;

    public AdView bannerAdView;
    public FrameLayout adContainer;
    /**
     * tempVideoPath is the square video in .Tempvideos that the preview plays and both renders
     * read, and outputFileName is its file name.
     */
    public String selectedCategory, outputFileName, tempVideoPath;
    public ArrayList<String> themeFrames;
    public GridView stickerGrid;
    /**
     * After populateEffectThumbnails, lastLoadedIndex holds the last thumbnail index, for example
     * 2 with three theme folders.
     */
    public int selectedThemeIndex = 0, lastLoadedIndex;
    /**
     * fixingDialog is made by showFixingDialog and must exist before runFixVideoCommand shows it.
     * fixingProgressText is its percentage label.
     */
    public Dialog fixingDialog;
    public TextView fixingProgressText;
    /**
     * outputPath is rewritten by startVideoRender, MixAudioTask and encodeStickerVideo.
     * stickerPath is the image file that pending action 3 reads.
     */
    public String outputPath, stickerPath;
    public ImageView frameImageView;
    /**
     * Position in the border list, where 0 means no frame, as in onFrameSelected and
     * processPendingAction.
     */
    public int frameIndex;
    /**
     * The newest image sticker. Like textStickerView, it is also kept in StickerRegistry.
     */
    public SingleFingerView currentStickerView;
    public SingleFingerView textStickerView;
    /**
     * Kept so pending action 2 can show the last picked frame again.
     */
    public Bitmap lastFrameBitmap;
    public LinearLayout overlayButton, stickerButton, textButton, frameButton;
    /**
     * Static, and set when the VideoView's player is prepared. MixAudioTask reads its duration, so
     * the preview must be prepared before a save with music.
     */
    public static MediaPlayer mainPlayer;
    public MediaPlayer backgroundMusicPlayer;
    /**
     * Start point in the music track in milliseconds, cut to whole seconds when mixing: 2500 gives
     * -ss 2.
     */
    public int audioOffsetMs;
    /**
     * The last capture of stickerCanvas, written to bitmap_temp.png.
     */
    public Bitmap snapshotBitmap;

    /**
     * Position of the last clicked sticker category.
     */
    public int selectedIndex;


    /**
     * Decodes every file in the assets Border folder in list order. An exception at any file ends
     * the loop and returns the bitmaps read so far, or an empty list. onFrameSelected treats
     * position 0 of this list as no frame.
     */
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> list = new ArrayList<>();
        try {
            for (String fileName : activity.getAssets().list("Border")) {
                try (InputStream in = activity.getAssets().open("Border" + File.separator + fileName)) {
                    list.add(BitmapFactory.decodeStream(in));
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Start of the save flow. It hides the edit handles of every sticker in StickerRegistry,
     * pauses playback and moves on to prepareAudioTrack, which ends in startVideoRender.
     */
    public static void finishEditing(Pex_VideoPreviewActivy activity, View v) {
        for (int i = 0; i < StickerRegistry.stickers.size(); ++i) {
            StickerEntry entry = StickerRegistry.stickers.get(i);
            entry.view.hideControls();
        }
        activity.onPause();
        activity.playbackController.pausePlayback();
        activity.prepareAudioTrack();
    }

    /**
     * Converts an .amr, .ogg or .acc track to MP3 before rendering; other tracks render directly.
     */
    public final void prepareAudioTrack() {
        Log.e("Sdsldjsakd", " -- - " + globalData.getMusicData());

        // With no music chosen, the flow goes straight to startVideoRender, which then renders
        // without mixing.
        if (globalData.getMusicData() != null) {
            // The check is a substring test on the path, so /music/song.ogg matches and
            // /music/song.mp3 does not.
            if (globalData.getMusicData().getTrack_data().contains(".amr") ||

                    globalData.getMusicData().getTrack_data().contains(".ogg") ||
                    globalData.getMusicData().getTrack_data().contains(".acc")) {
                // The conversion result arrives in the callback, and only onSuccess continues to
                // the render.
                AudioConverter.with(this).setFile(new File(globalData.getMusicData().getTrack_data()))
                        .setFormat(AudioFormat.MP3)
                        .setCallback(new IConvertCallback() {
                            @Override
                            public void onFailure(Exception error) {
                                // A failed conversion starts no render and leaves the track path
                                // unchanged; the user is told.
                                Log.e("fail", error.toString());
                                Toast.makeText(Pex_VideoPreviewActivy.this, "This music could not be converted", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(File convertedFile) {
                                Log.e("SAdsdsa", " before ===> " + globalData.getMusicData().getTrack_data());
                                // MixAudioTask reads the track through getTrack_data, so storing
                                // the converted path here makes the MP3 the file that gets mixed.
                                globalData.getMusicData().setTrack_data(convertedFile.getAbsolutePath());
                                Log.e("SAdsdsa", " after ===> " + globalData.getMusicData().getTrack_data());

                                startVideoRender();
                            }
                        })
                        .convert();
            } else {
                startVideoRender();
            }

        } else {
            startVideoRender();
        }
    }


    /**
     * Returns all four menu icons and labels to their unselected look and hides the three panels.
     * Each menu click calls this first, then highlights its own button.
     */
    public void resetMenuSelection() {

        filterIcon.setImageResource(R.drawable.ic_filter_img);
        stickerIcon.setImageResource(R.drawable.ic_menu_sticker);
        textIcon.setImageResource(R.drawable.ic_menu_text);
        frameIcon.setImageResource(R.drawable.ic_menu_frame);

        overlayLabel.setTextColor(getResources().getColor(R.color.white));
        stickerLabel.setTextColor(getResources().getColor(R.color.white));
        textLabel.setTextColor(getResources().getColor(R.color.white));
        frameLabel.setTextColor(getResources().getColor(R.color.white));

        effectSelectLayout.setVisibility(View.GONE);
        stickerPanel.setVisibility(View.GONE);
        frameOptionsPanel.setVisibility(View.GONE);
    }


    /**
     * Draws the view into a bitmap and scales it to cover the output video size.
     */
    public Bitmap captureViewBitmap(View view) {

        // MATCH_PARENT params only request a new layout. The bitmap below uses the size from the
        // last measure pass, and a view that was never measured has width 0, which createBitmap
        // rejects.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        Bitmap originalBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(originalBitmap));

        int targetWidth = Pex_GlobalClass.videoWidth;
        int targetHeight = Pex_GlobalClass.videoHeight;

        // Taking the larger factor fills the target and crops the overflow. An 800x600 view into
        // 400x400 gives factors 0.5 and 0.667, and 0.667 scales it to 533x400.
        float scaleX = (float) targetWidth / originalBitmap.getWidth();
        float scaleY = (float) targetHeight / originalBitmap.getHeight();
        float scaleFactor = Math.max(scaleX, scaleY);

        float scaledWidth = originalBitmap.getWidth() * scaleFactor;
        float scaledHeight = originalBitmap.getHeight() * scaleFactor;

        // Centers the overflow. For that 533x400 result deltaX is about -67, so about 67 px are
        // cut from each side, and deltaY is 0.
        float deltaX = (targetWidth - scaledWidth) / 2;
        float deltaY = (targetHeight - scaledHeight) / 2;

        RectF destRect = new RectF(deltaX, deltaY, scaledWidth + deltaX, scaledHeight + deltaY);

        // Uses the same config as the capture, ARGB_8888, so transparency in the capture is kept
        // when ffmpeg lays it on top.
        Bitmap finalBitmap = Bitmap.createBitmap(targetWidth, targetHeight, originalBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(originalBitmap, null, destRect, null);

        return finalBitmap;
    }

    /**
     * Shows the progress dialog on the caller's thread, then runs the command on a new thread.
     * FixVideoTask dismisses the dialog and, on success, posts FixDoneRunnable.
     */
    public final void runFixVideoCommand(final String[] cmd, long videoDuration) {

        fixingDialog.show();
        new Thread(new FixVideoTask(this, videoDuration, cmd)).start();

    }

    /**
     * Renders the theme frames and the sticker layer over the given video.
     */
    public void encodeStickerVideo(String mixedVideoPath) {
        File svf;
        // Duration extra in milliseconds, used only for progress percentages. A missing extra
        // gives 0.
        long videoDuration = getIntent().getLongExtra("duration", 0);
        saveProgressDialog.show();

        // The sticker layer is captured now and written to bitmap_temp.png, the third ffmpeg input
        // below.
        snapshotBitmap = captureViewBitmap(stickerCanvas);

        saveBitmapTemp(snapshotBitmap);

        // The theme folder plus d%d.png, an ffmpeg image sequence pattern that matches the d1.png,
        // d2.png ... names that selectTheme plays.
        OutputPaths.framePattern = themes.get(selectedThemeIndex).getZip() + "/d%d.png";

        // Makes sure .lastvideos exists. OverlayRenderTask empties it after a successful render.
        File myDir5 = new File(StoragePaths.baseDir, ".lastvideos");
        if (!myDir5.exists()) {
            myDir5.mkdirs();
        }
        svf = new File(myDir5, getTempVideoName());
        outputPath = svf.getAbsolutePath();
        File tempBitmapFile = new File(StoragePaths.baseDir, "bitmap_temp.png");
        String outputVideoPath = OutputPaths.getOutputVideoPath(this);


        // Length of the square video in seconds, for example 12.345. It limits the output through
        // -t, because the looped frame input has no end.
        float durationSeconds = (float) getVideoDurationSeconds(tempVideoPath);
        // Input 0 is the mixed video, input 1 the theme frames read at 9 fps and looped, and input
        // 2 the sticker PNG. Each is scaled to 400x400 with square pixels. The frames go over the
        // video and the stickers on top, all at 0:0, and the result is encoded as H.264 in
        // yuv420p.
        String ffmpegArg = "-y -i " + mixedVideoPath
                + " -r " + 9 + " -loop 1 -i " + OutputPaths.framePattern + " -i " + tempBitmapFile
                + " -filter_complex [0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[2]scale=400:400,setsar=1[2_scalled];[0_scalled][1_scalled]overlay=0:0[a1];[a1][2_scalled]overlay=0:0 -c:v libx264"
                + " -t " + durationSeconds + " -pix_fmt yuv420p " + outputVideoPath;

        // Runs on a new thread. OverlayRenderTask reports progress into saveProgressText and opens
        // the viewer with outputVideoPath on success.
        new Thread(new OverlayRenderTask(this, videoDuration, new StringBuilder(ffmpegArg), outputVideoPath)).start();
    }

    /**
     * cmd is already split into arguments. mixedVideoPath is the file handed to encodeStickerVideo
     * on success.
     */
    public void runFfmpegCommand(final String[] cmd, final String mixedVideoPath) {
        // Starts FfmpegCommandTask on a new thread, which on success calls encodeStickerVideo on
        // the UI thread.
        new Thread(new FfmpegCommandTask(this, cmd, mixedVideoPath)).start();
    }

    /**
     * Mixes the selected audio track in first when there is one, otherwise renders the themed video.
     */
    public void startVideoRender() {
        long videoDuration;
        File svf;

        // The dialog is shown before branching, so both the direct render and the music path run
        // behind it.
        saveProgressDialog.show();
        videoDuration = getIntent().getLongExtra("duration", 0);
        // Without music, the square video is rendered directly with RenderTask, skipping the mix
        // and FfmpegCommandTask.
        if (globalData.getMusicData() == null) {

            snapshotBitmap = captureViewBitmap(stickerCanvas);

            saveBitmapTemp(snapshotBitmap);

            // themeName keeps its leading slash, so a theme dir X and the name /theme1 give
            // X/theme1/d%d.png. Spaces are removed from the name first.
            OutputPaths.framePattern = OutputPaths.getThemeDir(this) + Pex_GlobalClass.themeName.replaceAll(" ", "") + "/d%d.png";

            File myDir5 = new File(StoragePaths.baseDir, ".lastvideos");
            if (!myDir5.exists()) {
                myDir5.mkdirs();
            }
            svf = new File(myDir5, outputFileName);
            outputPath = svf.getAbsolutePath();
            float durationSeconds = (float) getVideoDurationSeconds(tempVideoPath);
            File tempBitmapFile = new File(StoragePaths.baseDir, "bitmap_temp.png");
            String outputVideoPath = OutputPaths.getOutputVideoPath(this);
            // Same filter graph as encodeStickerVideo, but input 0 is the square video instead of
            // the mixed one.
            String ffmpegArg = "-y -i " + this.tempVideoPath + " -r " + 9 + " -loop 1 -i " + OutputPaths.framePattern + " -i " + tempBitmapFile + " -filter_complex [0]scale=400:400,setsar=1[0_scalled];[1]scale=400:400,setsar=1[1_scalled];[2]scale=400:400,setsar=1[2_scalled];[0_scalled][1_scalled]overlay=0:0[a1];[a1][2_scalled]overlay=0:0 -c:v libx264 -t " + durationSeconds + " -pix_fmt yuv420p " + outputVideoPath;

            // RenderTask reports into saveProgressText and, on success, opens the viewer itself.
            new Thread(new RenderTask(this, videoDuration, new StringBuilder(ffmpegArg), outputVideoPath)).start();
        } else {
            // With music, the track is mixed first, and the flow continues through
            // FfmpegCommandTask and encodeStickerVideo.
            new MixAudioTask().execute();
        }
    }

    /**
     * Builds and starts the audio mix off the UI thread. doInBackground only launches
     * runFfmpegCommand, which runs ffmpeg on another thread, so its true result does not mean the
     * mix is done.
     */
    public class MixAudioTask extends AsyncTask<Void, Void, Boolean> {
        @SuppressLint("WrongConstant")
        @Override
        public Boolean doInBackground(Void... voids) {
            Log.e("aswdhsajdha ", " prev saved path -> " + outputPath);

            File myDir5 = new File(StoragePaths.baseDir, ".lastvideos");
            if (!myDir5.exists()) {
                myDir5.mkdirs();
            }
            // The mix goes to .lastvideos/Mp3Tempvideo.mp4. This is the path handed to
            // encodeStickerVideo, and OverlayRenderTask deletes it with the rest of .lastvideos
            // after a successful render.
            outputPath = new File(myDir5, "Mp3Tempvideo.mp4").getAbsolutePath();

            // Whole seconds of the preview player, truncated: 12345 ms gives 12. mainPlayer must
            // already be prepared.
            int duration = mainPlayer.getDuration();
            duration = duration / 1000;
            Log.e("MixAudioToVideo", " --- duration is: " + duration);
            String videoPath = tempVideoPath;

            StringBuilder sb = new StringBuilder();

            // ffmpeg arguments joined with '&', split into an array below
            sb.append("-y&");
            // For a 12 s video, offset 2500 ms and track /m/a.mp3, this yields -y -ss 0 -t 12 -i
            // <video> -ss 2 -i /m/a.mp3 -map 0:0 -map 1:0 -acodec copy -vcodec copy -preset
            // ultrafast -t 12 <out>.
            sb.append("-ss&");
            sb.append(0);
            sb.append("&");
            sb.append("-t&");
            sb.append(duration);
            sb.append("&");
            sb.append("-i&");
            sb.append(videoPath);
            sb.append("&");
            sb.append("-ss&");
            // Putting -ss before the second -i seeks in the track, so the music starts
            // audioOffsetMs into the song.
            sb.append(audioOffsetMs / 1000);
            sb.append("&");
            sb.append("-i&");
            sb.append(globalData.getMusicData().getTrack_data());
            sb.append("&");
            sb.append("-map&");
            // Takes stream 0 of the video input and stream 0 of the track. Any other stream of the
            // video input, such as its own audio, is left out.
            sb.append("0:0&");
            sb.append("-map&");
            sb.append("1:0&");
            sb.append("-acodec&");
            // Both streams are copied without re-encoding, so the mix keeps the track's codec as
            // it stands after prepareAudioTrack.
            sb.append("copy&-vcodec&copy&-preset&ultrafast&");
            // The output -t cuts to the same whole seconds as the input -t, so a longer track does
            // not lengthen the file.
            sb.append("-t&");
            sb.append(duration);
            sb.append("&");
            sb.append(outputPath);


            sb.append("");
            Log.e("MixAudioToVideo", " --- final script is : " + sb.toString());

            // Splitting on & instead of spaces keeps each path a single argument even when it
            // contains spaces.
            String[] command = sb.toString().split("&");
            if (command.length != 0) {
                runFfmpegCommand(command, outputPath);
            }
            return true;
        }
    }

    /**
     * Position 0 clears the frame, and any other position scales the bitmap to the video size.
     * Both values are stored so pending action 2 can show the choice again.
     */
    public final void onFrameSelected(int position, Bitmap frameBitmap) {
        ClickAnimator.clickCount++;
        this.frameIndex = position;
        this.lastFrameBitmap = frameBitmap;
        if (position == 0) {
            showFrame(null);
        } else {
            showFrame(frameBitmap);
        }
    }

    public void onFrameItemSelected(int position, Bitmap bitmap) {
        onFrameSelected(position, bitmap);
    }

    /**
     * Converts the screen width to dp and truncates it: 1080 px at density 2.75 gives 392.7, so
     * 392 is passed to the adaptive banner size.
     */
    public final AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = (float) ((int) (((float) outMetrics.widthPixels) / outMetrics.density));
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) widthPixels);
    }


    /**
     * The same name is used for the square video in .Tempvideos and for outputPath in .lastvideos.
     */
    public String getTempVideoName() {
        return "Temp_Video.mp4";
    }

    /**
     * Copies assets/overlay.png to overlay.png in the base dir once, and leaves an existing file
     * as it is. The asset is decoded and written again as PNG, a lossless format, so quality 100
     * does not change pixels.
     */
    public void copyOverlayAsset(Context context) {
        File overlayFile = new File(StoragePaths.baseDir, "overlay.png");
        String absolutePath = overlayFile.getAbsolutePath();
        if (!overlayFile.exists()) {
            try (InputStream overlayIn = context.getAssets().open("overlay.png")) {
                Bitmap bmp = BitmapFactory.decodeStream(overlayIn);
                try {
                    FileOutputStream out = new FileOutputStream(overlayFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Opens the input with a MediaPlayer and releases it. If create returns null for an unplayable
     * path, the resulting exception is caught and logged.
     */
    public final void probeDuration() {
        try {
            MediaPlayer player = MediaPlayer.create(this, Uri.parse(this.inputPath));
            TimeUnit.MILLISECONDS.toSeconds((long) player.getDuration());
            player.release();
        } catch (Exception e) {
            Log.e("exception", "" + e);
        }
    }

    /**
     * Runs from onCreate before any view exists. pendingAction is still 0 at that point, so
     * processPendingAction does nothing on that call.
     */
    public void postPendingActions() {
        this.delayHandler.postDelayed(this.armAutoHide, 15000);
        processPendingAction();
    }

    /**
     * Must run before runFixVideoCommand, which shows this dialog, and before FixVideoTask writes
     * into fixingProgressText.
     */
    public void showFixingDialog() {
        this.fixingDialog = new Dialog(this);
        // FEATURE_NO_TITLE must be requested before setContentView. The
        // dialog is not cancelable, so it cannot be closed while ffmpeg runs.
        this.fixingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.fixingDialog.setContentView(R.layout.dialog_fixingvideo);
        this.fixingDialog.setCancelable(false);
        this.fixingProgressText = (TextView) this.fixingDialog.findViewById(R.id.progressText);
        LottieAnimationView mLottie = (LottieAnimationView) this.fixingDialog.findViewById(R.id.lottieProgress);
        mLottie.setAnimation("vidloader.json");
        mLottie.playAnimation();
        this.fixingProgressText.setText("0%");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.fixingDialog.getWindow().getAttributes());
        // Full width, height fitted to the content, centered. The transparent background set below
        // leaves only the layout visible.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        this.fixingDialog.getWindow().setAttributes(layoutParams);
        this.fixingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Each call replaces saveProgressDialog with a new dialog and starts a new native ad request
     * for it.
     */
    public void showSaveDialog() {
        this.saveProgressDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog_Alert);
        this.saveProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.saveProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // -1 is MATCH_PARENT, so the dialog fills the screen.
        this.saveProgressDialog.getWindow().setLayout(-1, -1);
        this.saveProgressDialog.setContentView(R.layout.dialog_saveprogress);
        this.saveProgressDialog.setCancelable(false);
        LottieAnimationView mLottie = (LottieAnimationView) this.saveProgressDialog.findViewById(R.id.lottieProgress);
        mLottie.setAnimation("vidloader.json");
        mLottie.playAnimation();
        this.saveProgressText = (TextView) this.saveProgressDialog.findViewById(R.id.iv_textprocess);
        TextView tvCaption = (TextView) this.saveProgressDialog.findViewById(R.id.dialog_title);
        this.saveProgressText.setText("0%");
        CardView adCard = (CardView) this.saveProgressDialog.findViewById(R.id.ad_view);
        // The ad is filled into the dialog's template when it arrives. A failure leaves the
        // template as it is.
        new AdLoader.Builder(Pex_VideoPreviewActivy.this, getString(R.string.native_banner)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives after the activity is destroyed is destroyed too, instead of
                // being shown.
                if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                }
                TemplateViewMain template = (TemplateViewMain) saveProgressDialog.findViewById(R.id.my_template);
                // Hides the shimmer placeholder and shows the ad layout.
                template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                template.setNativeAd(nativeAd);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Rebuilds the theme strip with one item per folder in the theme dir, showing its thumb.png. A
     * click passes the item index to selectTheme, which indexes themes, so listFiles must return
     * the folders in the same order here as in loadThemes.
     */
    public void populateEffectThumbnails() {
        LinearLayout effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
        // Clears earlier items, so repeated calls, such as after a theme download, do not add
        // duplicates.
        effectLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        themeFolderNames = new ArrayList<>();
        File[] themeFolders = new File(OutputPaths.getThemeDir(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (File folder : themeFolders) {
            thumbnails.add(BitmapFactory.decodeFile(folder.getAbsolutePath() + "/thumb.png", options));
            themeFolderNames.add(folder.getName());
        }
        ArrayList<View> views = new ArrayList<>(thumbnails.size());
        for (int i = 0; i < thumbnails.size(); i++) {
            lastLoadedIndex = i;
            View itemView = inflater.inflate(R.layout.item_theme, effectLayout, false);
            ImageView previewImage = (ImageView) itemView.findViewById(R.id.effectItem);
            previewImage.setImageBitmap(thumbnails.get(i));
            // Marks the current theme when the strip is rebuilt.
            if (i == this.selectedThemeIndex) {
                previewImage.setSelected(true);
            }
            final int index = i;
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewImage.setSelected(true);
                    // Switches the theme frames, then resumes the video and effects.
                    selectTheme(index);
                    playbackController.resumePlayback();
                }
            });
            views.add(previewImage);
            effectLayout.addView(itemView.findViewById(R.id.frameItemLayout));
        }
    }

    public boolean isNetworkAvailable(Context context) {
        // This only checks that some network is
        // active, not that it reaches the internet.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }


    /**
     * Extracts assets/<name>.zip into the theme dir only when that folder is missing, so later
     * starts reuse the extracted frames. An IOException is logged and that theme is skipped.
     */
    public void extractThemeZip(String assetName) {
        String directoryPath = OutputPaths.getThemeDir(this);
        if (!new File(directoryPath + "/" + assetName).exists()) {
            try {
                ZipExtractor.unzip(getAssets().open(assetName + ".zip"), OutputPaths.getThemeDir(this) + "/" + assetName);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the category list with one unselected model per entry of the sticker dir, each
     * pointing at its thumb.png.
     */
    public void loadStickerCategories() {
        this.stickerCategories.clear();
        for (File file : new File(OutputPaths.getStickerDir(this)).listFiles()) {
            StringBuilder sb = new StringBuilder();
            sb.append(file.getAbsolutePath());
            sb.append("/thumb.png");
            this.stickerCategories.add(new StickerCategoryModel(sb.toString(), false));


            StringBuilder sb2 = new StringBuilder();
            sb2.append(file.getAbsolutePath());
            sb2.append("/thumb.png");
            Log.e("loadStickerCategory: ", sb2.toString());
        }
    }

    /**
     * Records the category and lists its files, skipping any path that contains thumb. A
     * non-directory leaves the list empty. The test covers the whole path, so
     * /stickers/thumbs/a.png would be skipped as well.
     */
    public void loadCategoryFiles(String categoryName) {
        this.selectedCategory = categoryName;
        this.categoryFiles.clear();
        StringBuilder categoryPath = new StringBuilder();
        categoryPath.append(OutputPaths.getStickerDir(this));
        categoryPath.append("/");
        categoryPath.append(this.selectedCategory);
        File categoryFolder = new File(categoryPath.toString());
        if (categoryFolder.isDirectory()) {
            for (File categoryFile : categoryFolder.listFiles()) {
                if (!categoryFile.getAbsolutePath().contains("thumb")) {
                    this.categoryFiles.add(categoryFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Rebuilds themes from the theme dir. The name is the folder name, the icon its thumb.png, and
     * zip the folder path itself, which selectTheme lists for frames. Nothing is added when the
     * dir is not a directory.
     */
    public void loadThemes() {
        this.themes.clear();
        File f = new File(OutputPaths.getThemeDir(this));
        if (f.isDirectory()) {
            for (File folder : f.listFiles()) {
                String themeName = folder.getAbsoluteFile().getName();
                StringBuilder sb = new StringBuilder();
                sb.append(folder.getAbsoluteFile());
                sb.append("/thumb.png");
                StringBuilder sb2 = new StringBuilder();
                sb2.append(folder.getAbsoluteFile());
                sb2.append("");
                this.themes.add(new Theme(themeName, sb.toString(), sb2.toString()));
                for (int i = 0; i < this.themes.size(); i++) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("loadThemes name = ");
                    sb3.append(i);
                    Log.e(sb3.toString(), ((Theme) this.themes.get(i)).getName());
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("loadThemes icon = ");
                    sb4.append(i);
                    Log.e(sb4.toString(), ((Theme) this.themes.get(i)).getIcon());
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("loadThemes zip = ");
                    sb5.append(i);
                    Log.e(sb5.toString(), ((Theme) this.themes.get(i)).getZip());
                }
            }
        }
    }

    public final float getVideoDurationSeconds(String path) {
        float duration = 0.0f;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // The duration is in milliseconds, so 12345 gives 12.345. Any failure
            // yields 0.
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before parsing, so a null or malformed value still frees the retriever.
            mediaMetadataRetriever.release();
            duration = Float.parseFloat(durationText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration / 1000.0f;
    }

    /**
     * Loads the frames of the given theme and starts playing them over the video.
     *
     * @param themeIndex
     */
    public void selectTheme(int themeIndex) {
        // The old player is stopped before effectPlayer is replaced.
        if (this.effectPlayer != null) {
            this.effectPlayer.stop();
        }
        this.selectedThemeIndex = themeIndex;
        this.themeFrames = new ArrayList<>();
        // Keeps the leading slash: a folder path ending in /theme1 gives "/theme1", which the
        // render appends to the theme dir.
        Pex_GlobalClass.themeName = ((Theme) this.themes.get(themeIndex)).getZip().substring(((Theme) this.themes.get(themeIndex)).getZip().lastIndexOf("/"));
        // Collects the frame files, leaving out thumb.png.
        for (File frame : new File(((Theme) this.themes.get(themeIndex)).getZip()).listFiles()) {
            if (!frame.getAbsolutePath().contains("thumb")) {
                this.themeFrames.add(frame.getAbsolutePath());
            }
        }
        // This sort is case-insensitive text order, which puts d10 before d2. framePaths below is
        // rebuilt by number, so playback runs d1, d2, ... d10.
        Collections.sort(this.themeFrames, new Comparator<String>() {
            @Override
            public int compare(String firstString, String secondString) {
                return firstString.compareToIgnoreCase(secondString);
            }
        });
        ArrayList<String> framePaths = new ArrayList<>();
        // The names are taken to run from d1.png to dN.png without gaps. A theme holding d1, d2
        // and d4 would list d3, which does not exist.
        int frameCount = this.themeFrames.size();
        // Starts at 1 and runs to frameCount: with 4 non-thumb files this yields d1.png through d4.png.
        for (int i = 1; i <= frameCount; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(new File(((Theme) this.themes.get(themeIndex)).getZip()).getAbsolutePath());
            sb.append("/d");
            sb.append(i);
            sb.append(".png");
            framePaths.add(sb.toString());
        }

        // The player shows these frames in overlayImage, and PlaybackController stops and restarts
        // it along with the video.
        this.effectPlayer = EffectProcessor.with(this).createTask(overlayImage, framePaths, 20);
        this.effectPlayer.start();
    }

    /**
     * Replaces bitmap_temp.png in the base dir, the sticker layer that both render commands read.
     * A write failure is only logged, leaving the file missing or partial.
     */
    public void saveBitmapTemp(Bitmap bitmap) {
        File bitmapFile = new File(StoragePaths.baseDir, "bitmap_temp.png");
        try {
            if (bitmapFile.exists()) {
                bitmapFile.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Carries out the action in pendingAction once, then resets it to 0. A value outside 1 to 5 is
     * just reset.
     */
    public void processPendingAction() {
        if (pendingAction != 0) {
            if (pendingAction == 1) {
                // lastLoadedIndex is the last thumbnail index, so this selects the last theme in
                // the strip.
                selectTheme(lastLoadedIndex);
                playbackController.resumePlayback();
            } else if (pendingAction == 2) {
                if (frameIndex == 0) {
                    showFrame(null);
                } else {
                    showFrame(lastFrameBitmap);
                }
            } else if (pendingAction == 3) {
                Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(stickerPath).getAbsolutePath());
                // Playback is paused while the new sticker is placed.
                playbackController.pauseFromAction();
                // When a root is given and attach is on, inflate returns stickerContainer itself,
                // so its last child is the sticker just added.
                FrameLayout inflated = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                currentStickerView = (SingleFingerView) inflated.getChildAt(inflated.getChildCount() - 1);
                // The tag and the entry get the count from before the add, so the first sticker is
                // 0 and selectedIndex then points at it.
                currentStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(currentStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                currentStickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
                currentStickerView.refresh();
                // Hides the handles of every sticker, including the new one.
                for (int i = 0; i < StickerRegistry.stickers.size(); i = i + 1) {
                    StickerRegistry.stickers.get(i).view.hideControls();
                }
            } else if (pendingAction == 4) {
                saveProgressDialog.show();
            } else if (pendingAction == 5) {
                // Same steps, in the same order, as FixDoneRunnable.
                showSaveDialog();
                initViews();
                for (int i = 1; i < 3; i++) {
                    extractThemeZip("theme" + i);
                }
                loadThemes();
                setupStickerGrid();

                selectTheme(selectedThemeIndex);
                populateEffectThumbnails();
            }
            pendingAction = 0;
        }
    }

    /**
     * Loads the ids before building the adapter, because both the grid and its click listener read
     * stickerResIds.
     */
    public void setupStickerGrid() {
        loadStickerResIds();
        categoryAdapter = new StickerCategoryAdapter();
        StickerAdapter adapter = new StickerAdapter(this, stickerResIds);
        stickerGrid.setAdapter(adapter);
    }

    /**
     * Set on each sticker menu click, replacing the earlier listener. A click adds a sticker the
     * same way pending action 3 does, but from a drawable.
     */
    public void setupStickerClickListener() {
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), (Integer) stickerResIds.get(position));
                FrameLayout inflated = (FrameLayout) inflater.inflate(R.layout.item_image_sticker, stickerContainer);
                currentStickerView = (SingleFingerView) inflated.getChildAt(inflated.getChildCount() - 1);
                currentStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(currentStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                currentStickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
                currentStickerView.refresh();
                for (int i = 0; i < StickerRegistry.stickers.size(); i = i + 1) {
                    StickerRegistry.stickers.get(i).view.hideControls();
                }
            }
        });
    }

    /**
     * null clears the frame. Otherwise applyFrameBitmap scales it to the video size.
     */
    public void showFrame(Bitmap frameBitmap) {
        if (frameBitmap == null) {
            frameImageView.setImageBitmap(null);
        } else {
            applyFrameBitmap(frameBitmap);
        }
    }

    /**
     * Binds the editor views and their listeners. It plays tempVideoPath, so it runs only after
     * the square-video pass has written that file, as in FixDoneRunnable and pending action 5.
     */
    public void initViews() {
        this.overlayImage = (ImageView) findViewById(R.id.ivOverlay);
        this.videoView = (VideoView) findViewById(R.id.viFootage);
        this.videoView.setVideoPath(this.tempVideoPath);

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Loops the preview and keeps its player in mainPlayer for MixAudioTask.
                mediaPlayer.setLooping(true);
                mainPlayer = mediaPlayer;

            }
        });
        this.playPauseButton = findViewById(R.id.ivPlayPause);
        // playPauseButton is found just above because resumePlayback animates it.
        this.playbackController.resumePlayback();
        this.effectPreviewLayout = (RelativeLayout) findViewById(R.id.effectPreviewLayout);
        this.effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview switches between pause and play.
                if (Pex_VideoPreviewActivy.this.playbackController.isPaused()) {
                    playbackController.resumePlayback();
                } else {
                    playbackController.pausePlayback();
                }
            }
        });
        this.backButton = (ImageView) findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_VideoPreviewActivy.this.playbackController.pausePlayback();
                Pex_VideoPreviewActivy.this.onBackPressed();
            }
        });

        this.moreThemesButton = (ImageView) findViewById(R.id.imageMorethem);
        this.moreThemesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A theme download needs a network. The result comes back with request code 100.
                if (Pex_VideoPreviewActivy.this.isNetworkAvailable(Pex_VideoPreviewActivy.this)) {
                    Pex_VideoPreviewActivy.this.playbackController.pausePlayback();
                    Pex_VideoPreviewActivy.this.startActivityForResult(new Intent(Pex_VideoPreviewActivy.this, Pex_ThemeList_Activy.class), 100);
                    return;
                }
                Toast.makeText(Pex_VideoPreviewActivy.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });

        this.stickerCanvas = (RelativeLayout) findViewById(R.id.ll_bitmapSF);

        this.saveNextButton = (LinearLayout) findViewById(R.id.btnSaveNext);
        this.saveNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an interstitial is loaded, the save continues only after it is dismissed or
                // fails to show, and a new one is then loaded. Without one, the save starts at
                // once.
                if (globalData.interstitialAd != null) {
                    globalData.interstitialAd.show(Pex_VideoPreviewActivy.this);
                    globalData.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            globalData.interstitialAd = null;
                            globalData.loadInterstitialAd();
                            if (textStickerView != null) {
                                textStickerView.hideControls();
                            }
                            if (currentStickerView != null) {
                                currentStickerView.hideControls();
                            }
                            playbackController.pausePlayback();
                            Pex_VideoPreviewActivy.finishEditing(Pex_VideoPreviewActivy.this, view);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared once shown. A reload happens only on dismiss or on failure.
                            globalData.interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            globalData.interstitialAd = null;
                            globalData.loadInterstitialAd();
                            if (textStickerView != null) {
                                textStickerView.hideControls();
                            }
                            if (currentStickerView != null) {
                                currentStickerView.hideControls();
                            }
                            playbackController.pausePlayback();
                            finishEditing(Pex_VideoPreviewActivy.this, view);
                        }
                    });
                    return;
                }
                if (textStickerView != null) {
                    textStickerView.hideControls();
                }
                if (currentStickerView != null) {
                    currentStickerView.hideControls();
                }
                playbackController.pausePlayback();
                finishEditing(Pex_VideoPreviewActivy.this, view);
            }
        });
        this.overlayButton = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        this.filterIcon = (ImageView) findViewById(R.id.ivoverlay);
        this.overlayLabel = (TextView) findViewById(R.id.txtOverlay);
        this.stickerButton = (LinearLayout) findViewById(R.id.ll_ibAddStrickers);
        this.stickerIcon = (ImageView) findViewById(R.id.ibAddStrickers);
        this.stickerLabel = (TextView) findViewById(R.id.txtSticker);
        this.textButton = (LinearLayout) findViewById(R.id.ll_text_click);
        this.textIcon = (ImageView) findViewById(R.id.ivtextview);
        this.textLabel = (TextView) findViewById(R.id.txtText);
        this.frameButton = (LinearLayout) findViewById(R.id.ll_frame_click);
        this.frameIcon = (ImageView) findViewById(R.id.ivframeview);
        this.frameLabel = (TextView) findViewById(R.id.txtFrame);
        this.stickerContainer = (FrameLayout) findViewById(R.id.llContainer);
        this.effectSelectLayout = (LinearLayout) findViewById(R.id.selectEffectLayout);
        this.stickerPanel = (LinearLayout) findViewById(R.id.stickerLayout);
        this.frameOptionsPanel = (LinearLayout) findViewById(R.id.frameLayout);
        RecyclerView stickerCategoryRecycler = (RecyclerView) findViewById(R.id.recyclerSticker);

        this.stickerGrid = (GridView) findViewById(R.id.rvselect_strickers);

        ImageView newSticker = (ImageView) findViewById(R.id.stickerMore);
        this.frameEffectList = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        this.frameEffectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Border bitmaps are decoded here, on the UI thread, before the adapter is built.
        this.frameEffectList.setAdapter(new FrameAdapter(this, loadBorderBitmaps(this)));
        this.frameEffectList.setItemAnimator(new DefaultItemAnimator());
        this.frameImageView = (ImageView) findViewById(R.id.mIvFrame);


        this.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_VideoPreviewActivy.this.resetMenuSelection();
                Pex_VideoPreviewActivy.this.effectSelectLayout.setVisibility(View.VISIBLE);
                Pex_VideoPreviewActivy.this.filterIcon.setImageResource(R.drawable.ic_filter_img_sel);
                Pex_VideoPreviewActivy.this.overlayLabel.setTextColor(Pex_VideoPreviewActivy.this.getResources().getColor(R.color.orangelight));
            }
        });
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_VideoPreviewActivy.this.resetMenuSelection();
                ClickAnimator.clickCount = 1;
                Pex_VideoPreviewActivy.this.stickerIcon.setImageResource(R.drawable.ic_menu_sticker_sel);
                Pex_VideoPreviewActivy.this.stickerLabel.setTextColor(Pex_VideoPreviewActivy.this.getResources().getColor(R.color.orangelight));
                Pex_VideoPreviewActivy.this.stickerPanel.setVisibility(View.VISIBLE);
                // Sets the grid listener each time the panel opens.
                setupStickerClickListener();
            }
        });


        this.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_VideoPreviewActivy.this.resetMenuSelection();
                Pex_VideoPreviewActivy.this.playbackController.pausePlayback();
                textIcon.setImageResource(R.drawable.ic_menu_text_sel);
                Pex_VideoPreviewActivy.this.textLabel.setTextColor(Pex_VideoPreviewActivy.this.getResources().getColor(R.color.orangelight));
                // The text bitmap comes back through onActivityResult with request code 5555.
                Pex_VideoPreviewActivy.this.startActivityForResult(new Intent(Pex_VideoPreviewActivy.this, Pex_Textnew_Activy.class), 5555);
            }
        });
        this.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_VideoPreviewActivy.this.resetMenuSelection();
                ClickAnimator.clickCount = 1;
                Pex_VideoPreviewActivy.this.frameIcon.setImageResource(R.drawable.ic_menu_frame_sel);
                Pex_VideoPreviewActivy.this.frameLabel.setTextColor(Pex_VideoPreviewActivy.this.getResources().getColor(R.color.orangelight));
                Pex_VideoPreviewActivy.this.frameOptionsPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the list on each call. The order here is the grid order that the click listener
     * reads.
     */
    public final void loadStickerResIds() {
        stickerResIds = new ArrayList<>();
        stickerResIds.add(R.drawable.sticker_01);
        stickerResIds.add(R.drawable.sticker_02);
        stickerResIds.add(R.drawable.sticker_03);
        stickerResIds.add(R.drawable.sticker_04);
        stickerResIds.add(R.drawable.sticker_05);
        stickerResIds.add(R.drawable.sticker_06);
        stickerResIds.add(R.drawable.sticker_07);
        stickerResIds.add(R.drawable.sticker_08);
        stickerResIds.add(R.drawable.sticker_09);
        stickerResIds.add(R.drawable.sticker_10);
        stickerResIds.add(R.drawable.sticker_11);
        stickerResIds.add(R.drawable.sticker_12);
        stickerResIds.add(R.drawable.sticker_13);
        stickerResIds.add(R.drawable.sticker_14);
        stickerResIds.add(R.drawable.sticker_16);
        stickerResIds.add(R.drawable.sticker_17);
        stickerResIds.add(R.drawable.sticker_18);
        stickerResIds.add(R.drawable.sticker_19);
        stickerResIds.add(R.drawable.sticker_20);
        stickerResIds.add(R.drawable.sticker_21);
        stickerResIds.add(R.drawable.sticker_22);
        stickerResIds.add(R.drawable.sticker_23);
        stickerResIds.add(R.drawable.sticker_24);
        stickerResIds.add(R.drawable.sticker_25);
        stickerResIds.add(R.drawable.sticker_27);
        stickerResIds.add(R.drawable.sticker_28);
        stickerResIds.add(R.drawable.sticker_29);
        stickerResIds.add(R.drawable.sticker_30);
        stickerResIds.add(R.drawable.sticker_31);
        stickerResIds.add(R.drawable.sticker_32);
        stickerResIds.add(R.drawable.sticker_33);
        stickerResIds.add(R.drawable.sticker_34);
        stickerResIds.add(R.drawable.sticker_35);

        stickerResIds.add(R.drawable.sticker_36);
        stickerResIds.add(R.drawable.sticker_37);
        stickerResIds.add(R.drawable.sticker_38);
        stickerResIds.add(R.drawable.sticker_39);
        stickerResIds.add(R.drawable.sticker_40);
        stickerResIds.add(R.drawable.sticker_41);
        stickerResIds.add(R.drawable.sticker_42);
        stickerResIds.add(R.drawable.sticker_43);
        stickerResIds.add(R.drawable.sticker_44);
        stickerResIds.add(R.drawable.sticker_45);
        stickerResIds.add(R.drawable.sticker_46);
        stickerResIds.add(R.drawable.sticker_47);
        stickerResIds.add(R.drawable.sticker_48);
        stickerResIds.add(R.drawable.sticker_49);
        stickerResIds.add(R.drawable.sticker_50);
        stickerResIds.add(R.drawable.sticker_51);
        stickerResIds.add(R.drawable.sticker_52);
        stickerResIds.add(R.drawable.sticker_53);
        stickerResIds.add(R.drawable.sticker_54);
        stickerResIds.add(R.drawable.sticker_55);
        stickerResIds.add(R.drawable.sticker_56);
        stickerResIds.add(R.drawable.sticker_57);
        stickerResIds.add(R.drawable.sticker_58);
    }

    /**
     * Scales to the video size without filtering. A null bitmap is ignored.
     */
    public final void applyFrameBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.frameImageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Pex_GlobalClass.videoWidth, Pex_GlobalClass.videoHeight, false));
        }
    }

    public void loadBannerAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The view is added to the container before loading. It hides itself in onAdFailedToLoad and
        // shows itself in onAdLoaded.
        this.bannerAdView = new AdView(this);
        this.bannerAdView.setAdUnitId(getString(R.string.gbanner_id));
        this.adContainer.addView(this.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        this.bannerAdView.setAdSize(adSize);
        this.bannerAdView.loadAd(adRequest);
        this.bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Pex_VideoPreviewActivy.this.bannerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                Pex_VideoPreviewActivy.this.bannerAdView.setVisibility(View.VISIBLE);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // Request codes: 100 is a theme download, 444 a sticker category, and 5555 new text.
            if (requestCode == 100) {
                // Reloads themes so a newly downloaded folder is included, then selects the one
                // whose name matches the result extra, ignoring case.
                loadThemes();
                String themeName = data.getStringExtra("result").toLowerCase();
                for (int i = 0; i < this.themes.size(); i++) {
                    if (((Theme) this.themes.get(i)).getName().equalsIgnoreCase(themeName)) {
                        populateEffectThumbnails();
                        selectTheme(i);
                        this.playbackController.resumePlayback();
                    }
                }
            } else if (requestCode == 444) {
                loadStickerCategories();
                String categoryName = data.getStringExtra("result");
                for (int i2 = 0; i2 < stickerCategories.size(); i2++) {
                    // The match is a substring test on the thumb path, so a result of cat also
                    // matches a path under cats.
                    if (((StickerCategoryModel) stickerCategories.get(i2)).getPath().contains(categoryName)) {
                        for (int i3 = 0; i3 < stickerCategories.size(); i3++) {
                            ((StickerCategoryModel) stickerCategories.get(i3)).setSelected(false);
                        }
                        ((StickerCategoryModel) stickerCategories.get(i2)).setSelected(true);
                        loadCategoryFiles(categoryName);
                        // categoryCallback is never assigned, so this path always fails
                        throw new NullPointerException();
                    }
                }
            } else if (requestCode == 5555) {
                // Adds the text as a sticker the same way image stickers are added, using the
                // static bitmap left by the text screen.
                FrameLayout container = (FrameLayout) this.inflater.inflate(R.layout.item_image_sticker, this.stickerContainer);
                this.textStickerView = (SingleFingerView) container.getChildAt(container.getChildCount() - 1);
                this.textStickerView.setTag(new StickerTag(StickerRegistry.stickers.size(), ""));
                StickerRegistry.stickers.add(new StickerEntry(this.textStickerView, StickerRegistry.stickers.size()));
                StickerRegistry.selectedIndex = StickerRegistry.stickers.size() - 1;
                this.textStickerView.setDrawable(new BitmapDrawable(getResources(), Pex_Textnew_Activy.textBitmap));
                this.textStickerView.refresh();
                for (int i4 = 0; i4 < StickerRegistry.stickers.size(); i4++) {
                    ((StickerEntry) StickerRegistry.stickers.get(i4)).view.hideControls();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (backgroundMusicPlayer != null) {
                backgroundMusicPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }


    /**
     * Keeps a self-posting tick on handler while not paused, and starts or stops the video, the
     * theme frames and the music together. Its paused flag is what a tap on the preview checks.
     */
    public class PlaybackController implements Runnable {
        public boolean paused = false;

        PlaybackController() {

        }

        /**
         * Posts itself again every 75 ms until paused is set, so pausePlayback ends the chain at
         * the next tick.
         */
        @Override
        public void run() {
            if (!paused) {
                handler.postDelayed(this, Math.round(frameDurationFactor * 30.0f));
            }
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Pauses the video, stops the theme frames and pauses the music, then fades the play
         * button in over 500 ms and leaves it shown.
         */
        public void pausePlayback() {
            if (videoView != null) {
                videoView.pause();
            }
            if (effectPlayer != null) {
                effectPlayer.stop();
            }
            if (backgroundMusicPlayer != null) {
                backgroundMusicPlayer.pause();
            }
            paused = true;
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            playPauseButton.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Starts all three again, restarts the tick, and fades the button out over 500 ms, hiding
         * it when the fade ends.
         */
        public void resumePlayback() {
            if (videoView != null) {
                videoView.start();
            }
            if (effectPlayer != null) {
                effectPlayer.start();
            }
            if (backgroundMusicPlayer != null) {
                backgroundMusicPlayer.start();
            }
            paused = false;
            handler.postDelayed(this, Math.round(frameDurationFactor * 30.0f));
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
            });
            playPauseButton.startAnimation(fadeOut);
        }

        public void pauseFromAction() {
            pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the banner if loadBannerAd created one.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pex_activy_video_preview);


        postPendingActions();
        this.inflater = LayoutInflater.from(this);
        copyOverlayAsset(this);
        this.categoryFiles = new ArrayList<>();
        this.stickerCategories = new ArrayList<>();

        this.themes = new ArrayList<>();
        this.globalData = Pex_GlobalClass.getInstance();
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        loadBannerAd();
        this.inputPath = getIntent().getStringExtra("path");

        // Empties .Tempvideos of files from an earlier session, or creates the folder.
        File myDir3 = new File(StoragePaths.baseDir, ".Tempvideos");
        if (!myDir3.exists()) {
            myDir3.mkdirs();
        } else if (myDir3.isDirectory()) {
            for (String fileName : myDir3.list()) {
                new File(myDir3, fileName).delete();
            }
        }


        outputFileName = getTempVideoName();
        File svf = new File(myDir3, outputFileName);
        tempVideoPath = svf.getAbsolutePath();

        // Without a path extra no square-video pass runs, so FixDoneRunnable never builds the
        // editor.
        if (this.inputPath != null) {
            showFixingDialog();
            probeDuration();
            try {
                long duration = getIntent().getLongExtra("duration", 0);
                // A blurred 400x400 copy forms the background, and the video scaled to 400 high is
                // centered over it at the top. Optional audio is kept through 0:a?, at 25 fps. A
                // 1920x1080 input becomes about 711x400 placed at about x = -155, so its sides are
                // cropped; a 1080x1920 input becomes 225x400 at about x = 87.
                String[] cmd = {"-y", "-i", this.inputPath, "-filter_complex", "[0:v]scale=400:400,setdar=1:1,gblur=sigma=20[bg];[0:v]scale=-1:400[ov];[bg][ov]overlay=(W-w)/2:0[mix]", "-map", "[mix]", "-map", "0:a?", "-r", "25", tempVideoPath};
                runFixVideoCommand(cmd, duration);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Binds one category thumbnail per row, giving the selected one a white background.
     */
    public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {

        public class StickerCategoryHolder extends RecyclerView.ViewHolder {
            public ImageView stickerImage;

            public StickerCategoryHolder(View view) {
                super(view);
                this.stickerImage = (ImageView) view.findViewById(R.id.item_sticker_category);
            }
        }

        public StickerCategoryAdapter() {
        }

        @Override
        public StickerCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerCategoryHolder(Pex_VideoPreviewActivy.this.inflater.inflate(R.layout.stickercat_list_item, parent, false));
        }


        @Override
        public void onBindViewHolder(StickerCategoryHolder holder, final int position) {
            holder.stickerImage.setImageBitmap(BitmapFactory.decodeFile(new File((String) Pex_VideoPreviewActivy.this.stickerCategories.get(position).getPath()).getAbsolutePath()));
            holder.stickerImage.setBackgroundColor(0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category name is taken as path segment 7, so the path needs at least
                    // eight parts. /a/b/c/d/e/f/Hearts/thumb.png splits with an empty first part
                    // and gives Hearts.
                    String[] pathParts = ((String) Pex_VideoPreviewActivy.this.stickerCategories.get(position).getPath()).split("/");
                    Log.e("onClick: ", pathParts[7]);
                    for (int i = 0; i < Pex_VideoPreviewActivy.this.stickerCategories.size(); i++) {
                        ((StickerCategoryModel) Pex_VideoPreviewActivy.this.stickerCategories.get(i)).setSelected(false);
                    }
                    ((StickerCategoryModel) Pex_VideoPreviewActivy.this.stickerCategories.get(position)).setSelected(true);
                    Pex_VideoPreviewActivy.this.loadCategoryFiles(pathParts[7]);
                    selectedIndex = position;
                    StickerCategoryAdapter.this.notifyDataSetChanged();
                    // categoryCallback is never assigned, so this path always fails
                    throw new NullPointerException();
                }
            });
            // -1 is opaque white, and 0 is transparent.
            if (((StickerCategoryModel) Pex_VideoPreviewActivy.this.stickerCategories.get(position)).isSelected()) {
                holder.stickerImage.setBackgroundColor(-1);
            } else {
                holder.stickerImage.setBackgroundColor(0);
            }
        }

        @Override
        public int getItemCount() {
            return Pex_VideoPreviewActivy.this.stickerCategories.size();
        }
    }
}
