/*
 * Turns the user's selected photos into an animated MP4 with music, using two passes of the same
 * service. When Pex_GlobalClass.isMakingVideo is false, onHandleIntent calls renderFrames.
 * renderFrames writes JPEG transition frames for the photos in turn into per-image folders,
 * records their paths in app.videoImages and sets the static done flag when it ends. When
 * isMakingVideo is true, prepareDuration computes the video length and joinAudio spins until done
 * is set, then trims or loops the chosen music track with FFmpeg on a new thread. On success that
 * thread runs createVideo, which renumbers the frames into one folder, writes a concat list and
 * starts a second FFmpeg thread that encodes the video, reports progress and opens the viewer;
 * state is shared through the app singleton and static flags such as isCreationStopped, editMode
 * and editIndex.
 */
package mirivex.animationeffect.loveeffect.photoanimation.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_Progress_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_VideoView_Activy;
import mirivex.animationeffect.loveeffect.photoanimation.model.ImageData;

import utils.StoragePaths;
import utils.OutputPaths;
import utils.BitmapUtils;

import effects.AppConfig;

public class PexImageCreatorService extends IntentService {
    /**
     * Static, so every instance and the making pass see it: onHandleIntent clears it before
     * rendering, renderFrames sets it on each of its return paths, and joinAudio polls it before
     * touching audio.
     */
    public static boolean done;
    /**
     * Snapshot of app.getSelectedImages() taken per intent; renderFrames reads imagePath by index,
     * with one transition per entry.
     */
    public ArrayList<ImageData> images;
    public Pex_GlobalClass app;
    /**
     * Name-sorted per-photo frame folders found by createVideo, kept so the encoding thread can
     * delete them after a successful run.
     */
    public File[] imageDirs;
    /**
     * Video length in seconds (frame duration times photo count); multiplied by 1000 to compare
     * with the track length in milliseconds, passed as -t to both FFmpeg runs, and used as the
     * progress denominator.
     */
    public float videoDuration;
    public Notification.Builder notificationBuilder;
    /**
     * Theme name from the intent extra; isSelectedTheme compares it with the app's current theme
     * so a theme switch ends the current render.
     */
    public String selectedTheme;
    /**
     * audio.mp3 in the base directory, written by the first FFmpeg run and read by the amovie
     * filter of the second; it is assigned in joinAudio, so createVideo needs joinAudio to have
     * run first.
     */
    public File audioFile;
    public File audioListFile;
    /**
     * Timestamped MP4 path set in createVideo and read later on the encoding thread for the viewer
     * intent and the media scan.
     */
    public File outputFile;

    /**
     * Android instantiates services through the no-argument constructor; the class name becomes
     * the name of the IntentService worker thread.
     */
    public PexImageCreatorService() {
        this(PexImageCreatorService.class.getName());
    }

    public PexImageCreatorService(String name) {
        super(name);
    }

    // Appends one line to video.txt in the temp directory
    public void appendLine(String line) {

        // Each call creates the folder and file if they are absent, then opens, writes and closes
        // its own writer, so a failed write loses only that line and keeps the earlier ones.
        File direct = StoragePaths.textDir;

        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(direct, "video.txt");
        Log.d("FFMPEG", "File append " + line);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening with append set to true keeps earlier lines; createVideo deletes video.txt
            // before its loop so each run starts from an empty list.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.append(line);
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached before any intent is handled; the methods below reach the selected images, theme,
        // music data, videoImages and edit flags through this singleton.
        app = Pex_GlobalClass.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; work arrives only through intents.
        return null;
    }


    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


    @Override
    public void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking loops in renderFrames and
        // joinAudio do not hold the UI thread; queued intents wait until this call returns.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);

        notificationBuilder.setContentTitle("Preparing Video").setContentText("Making in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
        selectedTheme = intent.getStringExtra("selected_theme");

        images = app.getSelectedImages();
        // Glide's disk cache must be cleared off the main thread, which holds here; renderFrames
        // clears it again when it ends normally.
        com.bumptech.glide.Glide.get(this).clearDiskCache();

        // The making pass goes straight to audio and encoding, while the rendering pass first
        // resets done so that a later making pass waits for these new frames.
        if (Pex_GlobalClass.isMakingVideo) {
            prepareDuration();
        } else {
            done = false;
            renderFrames(Pex_GlobalClass.videoWidth, Pex_GlobalClass.videoHeight);
        }
    }

    /**
     * Walks the selected photos in order and, for photo i, renders a transition from the previous
     * target frame (image1) to this photo's frame (image2), so photos A, B and C give the
     * transitions A to A, A to B and B to C. A completed transition yields AppConfig.frameCount
     * JPEGs in its own folder from StoragePaths.getFrameDirectory, and their paths go into
     * app.videoImages. The loops end early when creation is stopped or the theme changes.
     */
    public final void renderFrames(int width, int height) {
        Bitmap image2 = null;
        int i = 0;
        // Labelled so that the inner frame loop can move on to the next photo with continue
        // nextImage once the last frame is written.
        nextImage:
        while (i < images.size() && !Pex_GlobalClass.isCreationStopped) {
            File dir = StoragePaths.getFrameDirectory(app.selectedTheme.toString(), i);


            // The first photo has no predecessor, so image2 is prepared from photo 0 here, and the
            // code below builds photo 0 again as the target, which gives a transition from photo 0
            // to itself.
            if (i == 0) {
                Bitmap b1 = BitmapUtils.loadBitmap(images.get(i).imagePath);
                Bitmap finalImage_letterBox = BitmapUtils.getLetterBox(b1, width, height);
                image2 = BitmapUtils.mergeBitmaps(b1, finalImage_letterBox, width, height, 1f, 0.0f);
                finalImage_letterBox.recycle();
                b1.recycle();
                System.gc();
            } else if (image2 == null || image2.isRecycled()) {
                Bitmap image = BitmapUtils.loadBitmap(images.get(i).imagePath);
                Bitmap letterBoxedImage = BitmapUtils.getLetterBox(image, width, height);
                image2 = BitmapUtils.mergeBitmaps(image, letterBoxedImage, width, height, 1f, 0.0f);
                letterBoxedImage.recycle();
                image.recycle();
            }
            // The previous target becomes this transition's start, and image2 is replaced by the
            // current photo below.
            Bitmap image1 = image2;
            // Stop is checked between the costly loads; a break here jumps to the end, where done
            // is set so that a waiting joinAudio can go on.
            if (Pex_GlobalClass.isCreationStopped) {
                stopSelf();
                break;
            }
            Log.e("isBreak_servicess  333", Pex_GlobalClass.isCreationStopped + "");
            Bitmap b2 = BitmapUtils.loadBitmap(images.get(i).imagePath);
            if (Pex_GlobalClass.isCreationStopped) {
                stopSelf();
                break;
            }

            // The photo is combined with its letterbox at the output width and height through
            // BitmapUtils, and both sources are recycled at once to keep memory down across many
            // photos.
            Bitmap finalImage_letterBox = BitmapUtils.getLetterBox(b2, width, height);

            image2 = BitmapUtils.mergeBitmaps(b2, finalImage_letterBox, width, height, 1f, 0.0f);
            finalImage_letterBox.recycle();
            b2.recycle();
            System.gc();
            if (!Pex_GlobalClass.isCreationStopped) {
                // AppConfig.init runs before each transition; frameCount, read after it, bounds
                // the frame loop below.
                AppConfig.init();
                // Transitions are used in turn by photo index, so with 3 transitions photo 4 uses
                // transition 4 % 3 = 1.
                final AppConfig.Transition trans = app.selectedTheme.getTransitions()
                        .get(i % app.selectedTheme.getTransitions().size());
                trans.setImages(image1, image2);

                int frame = 0;
                // Exits three ways: frame reaching frameCount moves to the next photo; a theme
                // change or a stop caught at the top breaks out; and when a later check fails,
                // frame is not advanced, so the next pass reaches the top check and breaks.
                while (true) {
                    if (frame >= AppConfig.frameCount) {
                        i++;
                        continue nextImage;
                    }
                    if (isSelectedTheme() && !Pex_GlobalClass.isCreationStopped) {

                        Bitmap finalAnim;
                        // Themes whose name contains SPD blend by alpha: DST_OUT erases image1
                        // wherever the transition frame is opaque, and the cut-out image1 is then
                        // drawn over image2, so the opaque parts of the frame show the new photo
                        // and the clear parts still show the old one.
                        if (app.getCurrentTheme().contains("SPD")) {

                            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                            Canvas canvas = new Canvas(mask);
                            canvas.drawBitmap(image1, 0, 0, null);
                            canvas.drawBitmap(trans.getFrame(image1, image2, frame), 0, 0, paint);

                            finalAnim = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas1 = new Canvas(finalAnim);
                            canvas1.drawBitmap(image2, 0, 0, null);
                            canvas1.drawBitmap(mask, 0, 0, new Paint());
                        } else {
                            finalAnim = trans.getFrame(image1, image2, frame);
                        }

                        if (isSelectedTheme()) {
                            // Zero-padded to two digits, so frame 7 is img07.jpg and sorts after
                            // img06.jpg when createVideo orders a folder by name.
                            File outFile = new File(dir, String.format("img%02d.jpg", frame));
                            FileOutputStream out;
                            try {
                                // A frame left in this folder by an earlier render is removed
                                // first so that the new one replaces it.
                                if (outFile.exists()) {
                                    outFile.delete();
                                }
                                out = new FileOutputStream(outFile);
                                // Quality 100 keeps JPEG loss lowest, since these frames are
                                // encoded again into the video.
                                finalAnim.compress(Bitmap.CompressFormat.JPEG, 100, out);

                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            boolean isReDo = false;
                            // Wait while the user is editing; an edit may restart from another image
                            while (app.editMode) {
                                Log.e("ImageCreatorService_Anim", "application.isEditModeEnable :");
                                // Integer.MAX_VALUE marks that no edit is pending; any other value
                                // is the photo index to resume from, which sets i and asks for the
                                // recorded paths to be cut back below. The loop spins without
                                // pausing until editMode goes false.
                                int editIndex = app.editIndex;
                                if (editIndex != Integer.MAX_VALUE) {
                                    i = editIndex;
                                    isReDo = true;
                                }

                                // A stop during editing returns at once with done set, skipping
                                // the end of renderFrames and its Glide cache clear.
                                if (Pex_GlobalClass.isCreationStopped) {
                                    Log.e("ImageCreatorService_Anim", "application.isEditModeEnable Break:");
                                    done = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            // Keeps the first max(0, i - 1) * 30 recorded paths, capped at the
                            // list size: resuming at i = 3 keeps 60 of 100 paths, and i = 0 or 1
                            // keeps none. Resetting editIndex lets later frames pass without
                            // another cut. The current transition then runs on to its last frame,
                            // after which photo i + 1 is rendered.
                            if (isReDo) {
                                ArrayList<String> previousImages = new ArrayList<>();
                                previousImages.addAll(app.videoImages);

                                app.videoImages.clear();
                                int keptCount = Math.min(previousImages.size(), Math.max(0, i - 1) * 30);

                                for (int j = 0; j < keptCount; j++) {
                                    app.videoImages.add(previousImages.get(j));
                                }
                                app.editIndex = Integer.MAX_VALUE;
                            }
                            if (isSelectedTheme() && !Pex_GlobalClass.isCreationStopped) {
                                // Each written frame is recorded once, and the last frame of a
                                // transition is recorded 9 times in all, so a 20-frame transition
                                // adds 28 entries while the checks keep passing.
                                app.videoImages.add(outFile.getAbsolutePath());

                                // Repeat the last frame of a transition to hold it on screen
                                if (frame == AppConfig.frameCount - 1) {
                                    // The hold stops adding copies as soon as the theme changes or
                                    // creation is stopped.
                                    for (int v = 0; v < 8 && isSelectedTheme() && !Pex_GlobalClass.isCreationStopped; v++) {
                                        app.videoImages.add(outFile.getAbsolutePath());
                                    }
                                }
                                // The continue skips the fallthrough below, which only runs when
                                // the last check failed.
                                frame++;
                                continue;
                            }
                            Log.i("ImageCreatorService_Anim", selectedTheme + " :");
                        }
                        continue;
                    }
                    Log.e("ImageCreatorService_Anim", selectedTheme + " break");
                    break;
                }
            }
            // Reached only when the frame loop breaks: the theme changed or creation stopped.
            stopSelf();
            break;
        }
        // Runs after a normal end or a break; setting done here is what releases the wait in
        // joinAudio.
        com.bumptech.glide.Glide.get(this).clearDiskCache();
        done = true;
        stopSelf();
    }

    /**
     * True while the theme that started this render is still the app's current one; it is checked
     * before each frame, each write and each recorded path.
     */
    public final boolean isSelectedTheme() {
        return selectedTheme.equals(app.getCurrentTheme());
    }

    /**
     * Seconds of video, e.g. a 2.5 s frame duration with 8 photos gives 20 s; it is computed
     * before joinAudio so that both FFmpeg runs and the progress math share it.
     */
    public void prepareDuration() {
        videoDuration = app.getFrameDuration() * app.getSelectedImages().size();
        joinAudio();
    }

    /**
     * Names the MP4 from the current time in yyyyMMdd_HHmmss form; the English locale keeps the
     * digits ASCII whatever the device language.
     */
    public String buildOutputFileName() {
        String nowTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return "LoveAnimation" + nowTime + ".mp4";
    }

    /**
     * Shows 0% on the progress screen, waits for done, then has FFmpeg make a stereo audio.mp3 cut
     * to videoDuration seconds from the chosen track on a new thread, which hands off to
     * createVideo on success. It returns once that thread has started and does not wait for it.
     */
    public final void joinAudio() {
        // UI changes must run on the main thread, so the text is posted through the progress
        // activity; a missing subtitle view is skipped.
        Pex_Progress_Activy.progressActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = Pex_Progress_Activy.subtitleView;
                if (textView != null) {
                    textView.setText("Creating Your Video (0%)...");
                }
            }
        });


        // Wait until all frames are rendered
        while (true) {
            // The loop spins without sleeping until renderFrames sets done, then does its work
            // once and breaks.
            if (done) {
                final File direct = StoragePaths.textDir;

                if (!direct.exists()) {
                    direct.mkdirs();
                }

                audioListFile = new File(direct, "audio.txt");
                audioFile = new File(StoragePaths.baseDir, "audio.mp3");

                // Files from an earlier run are removed before the new ones are written.
                audioFile.delete();
                audioListFile.delete();

                Log.e("in_joinAudio", videoDuration + "_in_joinAudio");

                final String[] command;

                Log.e("sadskjdksjd", " === " + app.getMusicData().getTrack_data());

                Uri uri = Uri.fromFile(new File(app.getMusicData().getTrack_data()));
                String audioFilePath = uri.getPath();

                // A track length of zero or less means unknown: it is read in milliseconds from
                // the file's metadata and stored on the music data for later runs.
                if (app.getMusicData().track_duration <= 0) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(audioFilePath);
                    app.getMusicData().track_duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // When the track is shorter than the video, the loop count is the whole number of
                // fits plus 2: a 20 s video over an 8000 ms track gives 20000 / 8000 = 2.5,
                // truncated to 2, so loopCount is 4, and -t then trims the result to 20 s. A track
                // that is long enough is only trimmed.
                if (videoDuration * 1000.0F > app.getMusicData().track_duration) {
                    int repeats = (int) (videoDuration * 1000.0F / app.getMusicData().track_duration);
                    int loopCount = Math.round(repeats) + 2;
                    command = new String[]{"-i", app.getMusicData().track_data, "-loop", String.valueOf(loopCount),
                            "-preset", "ultrafast", "-ac", "2", "-t", String.valueOf(videoDuration),
                            "-y", audioFile.getAbsolutePath()};
                } else {
                    command = new String[]{"-i", app.getMusicData().track_data,
                            "-preset", "ultrafast", "-ac", "2", "-t", String.valueOf(videoDuration),
                            "-y", audioFile.getAbsolutePath()};
                }
                // FFmpeg.execute blocks until the command ends, so it runs on its own thread;
                // Config.getLastReturnCode then gives that run's result, and only success goes on
                // to encoding.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FFmpeg.execute(command);
                        int returnCode = Config.getLastReturnCode();

                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            createVideo();
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            Pex_GlobalClass.isMakingVideo = false;
                            stopSelf();
                            Log.i(Config.TAG, "Command execution cancelled by user.");
                        } else {
                            Pex_GlobalClass.isMakingVideo = false;
                            stopSelf();
                            showFailure();
                            Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", returnCode));
                        }
                    }
                });
                thread.start();

                // Leaves the wait loop, while audio and encoding continue on the new thread.
                break;
            }
        }
    }

    /**
     * Runs on the audio thread after audio.mp3 is ready. It gathers the rendered frame files into
     * new_temp under one continuous numbering, derives a frame rate from the frame count and
     * videoDuration, writes the concat list cn1.txt, and starts FFmpeg on another thread to encode
     * the final MP4 with the audio and the overlay images.
     */
    public void createVideo() {
        Log.e("createVideo", "video create start");
        // Writes every collected frame path as a concat line: file '<path>', into a new list.
        new File(StoragePaths.textDir, "video.txt").delete();
        for (int i = 0; i < app.videoImages.size(); i++) {
            appendLine(String.format("file '%s'", app.videoImages.get(i)));
        }
        File framesDir = new File(StoragePaths.baseDir, "new_temp");
        // Frames left by an earlier, longer video would otherwise be joined into this one.
        StoragePaths.deleteFile(framesDir);
        if (!framesDir.exists()) {
            framesDir.mkdirs();
            framesDir.mkdir();
        }
        // Per-photo frame folders of the current theme, sorted by folder name so that frames are
        // collected folder by folder in that order.
        File[] files = StoragePaths.getImageDirectory(app.selectedTheme.toString()).listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        imageDirs = files;

        int frameNumber = 1;

        // Move all rendered frames into one folder with continuous numbering
        for (File userFolder : files) {
            // Inside each folder the img00, img01 names give frame order when sorted by name.
            File[] innerFiles = userFolder.listFiles();
            Arrays.sort(innerFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            for (File innerFile : innerFiles) {
                Log.e("==>>", innerFile.getAbsolutePath() + "");
                File tempCacheFile = new File(framesDir, "img" + frameNumber + ".jpg");
                // renameTo moves the file, so the source folders empty out and each frame gets a
                // global number: two folders of 20 frames become img1.jpg to img40.jpg. Only files
                // on disk are moved, so the held last-frame repeats in videoImages are not part of
                // this folder.
                innerFile.renameTo(tempCacheFile);
                frameNumber++;
            }
        }


        // Frames per second that spread all frames over the whole video: 160 frames over 20 s
        // gives 8.0, written as 8, and 100 frames over 30 s gives 3.333, written as 3.33. US
        // symbols keep a dot as the decimal mark, which FFmpeg needs, on any device locale.
        double totalImageFile = framesDir.listFiles().length;
        float totalVideoDuration = (float) (app.getFrameDuration() * app.getSelectedImages().size());

        float frameRate = (float) (totalImageFile / totalVideoDuration);
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        String frameRateText = df.format(frameRate);

        // .lastvideos is created here and emptied after a successful encode.
        File directory_lastVideos = new File(StoragePaths.baseDir, ".lastvideos");
        if (!directory_lastVideos.exists()) {
            directory_lastVideos.mkdirs();
        }

        File outputDir = new File(OutputPaths.getVideoDir());
        if (!outputDir.exists()) {
            outputDir.mkdir();
            outputDir.mkdirs();
        }
        outputFile = new File(outputDir, buildOutputFileName());
        Log.e("createVideo: ", " === >>> " + outputFile);
        // bitmap_temp.png is the third FFmpeg input, looped and laid over everything else; it is
        // deleted after success.
        final File backgroundImage = new File(StoragePaths.baseDir, "bitmap_temp.png");

        //create new txt file after every call
        File mainFile = new File(StoragePaths.baseDir, ".temp");
        if (!mainFile.exists()) {
            mainFile.mkdirs();
        }
        // cn1.txt is the list that FFmpeg's concat demuxer reads, rebuilt from new_temp on each
        // call.
        File concatList = new File(mainFile, "cn1.txt");
        if (concatList.exists()) {
            concatList.delete();
        }
        //write the files from new_temp

        try (FileWriter fw = new FileWriter(concatList)) {
            File imgs[] = framesDir.listFiles();
            Arrays.sort(imgs, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Names compare by their number rather than as text, so img10.jpg follows
                    // img9.jpg, whereas text order would put img10 before img2.
                    return getFileNumber(o1.getName()) - getFileNumber(o2.getName());
                }

                // Takes the part between the three-letter prefix and the last dot; a name that
                // does not parse counts as 0 and sorts first.
                private int getFileNumber(String s) {
                    try {
                        String s1 = s.substring(3, s.lastIndexOf('.'));
                        int i = Integer.parseInt(s1);
                        return i;
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });

            // Each line has the concat form file '<absolute path>', which is why the command
            // passes -safe 0.
            for (File f : imgs) {
                String line = f.getAbsolutePath() + "\n";
                fw.append("file '" + line);
            }

            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Inputs are numbered in order: 0 is the concat list read at the derived frame rate, 1 is
        // OutputPaths.framePattern looped at the same rate, and 2 is the background image, also
        // looped. The filter loops audio.mp3 with amovie, resets its timestamps into [a], scales
        // input 1 to the video size, overlays it on input 0 and then overlays input 2 on top; -t
        // stops the output at videoDuration.
        StringBuilder builder = new StringBuilder();
        builder.append("-y ");
        builder.append("-r ").append(frameRateText).append(" -f ");
        builder.append("concat ");
        builder.append("-safe ").append("0 ").append("-i ");
        builder.append(concatList.getAbsolutePath());
        builder.append(" -loop 1 -r ").append(frameRateText);
        builder.append(" -i ").append(OutputPaths.framePattern);
        builder.append(" -loop 1 -i ").append(backgroundImage.getAbsolutePath());
        //audio
        builder.append(" -filter_complex amovie="+this.audioFile.getAbsolutePath()+":loop=0,asetpts=N/SR/TB[a];[1:v]scale="+Pex_GlobalClass.videoWidth+":"+Pex_GlobalClass.videoHeight+"[ovr];[0:v][ovr]overlay=0:0[ovr2];[ovr2][2:v]overlay=0:0");
        builder.append(" -strict ").append("experimental ");
        builder.append("-map 0:v -map [a] -c:v copy -c:a aac");
        builder.append(" -t ").append(videoDuration);

        builder.append(" -c:v ").append("libx264 ");
        builder.append("-preset ultrafast ");
        builder.append("-pix_fmt ").append("yuv420p ");
        builder.append(outputFile);

        Thread thread = new Thread(new Runnable() {
            // Statistics time is the milliseconds of output encoded so far: at 5000 ms of a 20 s
            // video, progress is 5000 * 100 / 20000 = 25. Values over 100 are dropped, and the
            // text is set on the UI thread.
            public void updateProgress(Statistics statistics) {
                int time = statistics.getTime();
                int duration = (int) (videoDuration * 1000);
                final int progress = (time * 100) / duration;
                if (progress <= 100) {
                    Pex_Progress_Activy.progressActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView textView = Pex_Progress_Activy.subtitleView;
                            if (textView != null) {
                                textView.setText("Creating Your Video (" + progress + "%)...");
                            }
                        }
                    });
                }
            }

            @Override
            public void run() {
                // The callback is set before execute so that statistics arrive while encoding is
                // under way.
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public final void apply(Statistics statistics) {
                        updateProgress(statistics);
                    }
                });
                FFmpeg.execute(builder.toString());
                int returnCode = Config.getLastReturnCode();

                // Success clears isMakingVideo, removes this run's leftovers, resets the shared
                // selection, opens the viewer and finishes the progress screen.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Pex_GlobalClass.isMakingVideo = false;


                    // Only the files directly inside .lastvideos are removed.
                    File direct = new File(StoragePaths.baseDir, ".lastvideos");
                    if (direct.exists()) {
                        for (File file : direct.listFiles()) {
                            file.delete();
                        }
                    }
                    if (direct.exists()) {
                        for (File file : direct.listFiles()) {
                            file.delete();
                        }
                    }

                    // Deleting a folder only succeeds when it is empty; the renames in createVideo
                    // moved its frames out.
                    for (int i = 0; i < imageDirs.length; i++) {
                        try {
                            imageDirs[i].delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final File dir = new File(StoragePaths.baseDir, ".SelectedImage");
                    if (dir.exists()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                file.delete();
                            }
                        }
                    }
                    // Clearing the selected paths and videoImages means the next video starts from
                    // an empty selection and an empty frame list.
                    Pex_GlobalClass.selectedPaths.clear();

                    app.videoImages.clear();
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK;
                    // when the progress activity exists the start is posted on its UI thread,
                    // otherwise it happens on this thread.
                    Activity activity = Pex_Progress_Activy.progressActivity;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent go = new Intent(getApplicationContext(), Pex_VideoView_Activy.class);
                                go.putExtra("filepath", outputFile.getAbsolutePath());
                                go.putExtra("backpressed", false);
                                go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(go);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Pex_VideoView_Activy.class);
                        intent.putExtra("filepath", outputFile.getAbsolutePath());
                        intent.putExtra("backpressed", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    Pex_Progress_Activy.finishProgress();
                    if(backgroundImage.exists()){backgroundImage.delete();}

                    try {
                        // The media scanner broadcast lets gallery apps see the new MP4.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(outputFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    app.clearAll();
                    stopSelf();
                    Log.e("onFinish: ", "onFinish");
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    // A cancel only stops the service, while any other failure code also replaces
                    // the progress text.
                    Pex_GlobalClass.isMakingVideo = false;
                    stopSelf();
                    Log.i(Config.TAG, "Command execution cancelled by user.");
                } else {
                    Pex_GlobalClass.isMakingVideo = false;
                    stopSelf();
                    showFailure();
                }
            }
        });
        thread.start();
    }

    // The progress screen shows the failure in place of its percentage.
    public void showFailure() {
        // Posted to the progress activity's UI thread; a missing subtitle view is skipped.
        Pex_Progress_Activy.progressActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = Pex_Progress_Activy.subtitleView;
                if (textView != null) {
                    textView.setText("Creating Your Video failed");
                }
            }
        });
    }
}
