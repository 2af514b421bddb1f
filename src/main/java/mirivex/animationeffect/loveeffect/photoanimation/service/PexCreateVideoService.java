/*
 * Turns a request into an encoded video from the current global selection. onHandleIntent takes
 * the shared Pex_GlobalClass state and calls createVideo, which sets totalSeconds before joinAudio
 * reads it. It then waits for PexImageCreatorService.done, writes list files and moves the themed
 * frames into a numbered folder. It derives a frame rate, builds an argument array for runFfmpeg,
 * broadcasts a media scan and clears the global state. The order of these steps matters because
 * each one reads the fields or files that the step before it leaves behind.
 */
package mirivex.animationeffect.loveeffect.photoanimation.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;

import utils.OutputPaths;
import utils.StoragePaths;

public class PexCreateVideoService extends IntentService {

    public String outputPath;
    public Notification.Builder notificationBuilder;
    public Pex_GlobalClass appGlobal;
    public File audioFile;
    public File[] imageDirs;
    public File audioListFile;
    /**
     * The video length in seconds, worked out as frame duration times the number of selected
     * images. joinAudio compares it, times 1000, against the track length, and the command passes
     * it to -t.
     */
    public float totalSeconds;

    /**
     * IntentService requires a no-argument constructor so the platform can create the service. The
     * class name becomes the name of its worker thread.
     */
    public PexCreateVideoService() {
        super(PexCreateVideoService.class.getName());
    }

    public PexCreateVideoService(String name) {
        super(name);
    }

    /**
     * Opens audio.txt in append mode on each call, so every call adds one line after the existing
     * ones. It creates the folder and the file when they are missing. An IOException is printed
     * and then dropped, so a failed write leaves the list one line short without stopping the
     * caller.
     */
    public static void appendToAudioList(String list_text) {
        File dir = StoragePaths.textDir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "audio.txt");

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.append(list_text);
            out.newLine();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like appendToAudioList but writes to video.txt. It also logs each line as it is
     * appended.
     */
    public static void appendToVideoList(String list_text) {
        File dir = StoragePaths.textDir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "video.txt");
        Log.d("FFMPEG", "File append " + list_text);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.append(list_text);
            out.newLine();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createVideo() {
        // For example, a frame duration of 2 with 5 selected images gives 10 seconds.
        totalSeconds = appGlobal.getFrameDuration() * appGlobal.getSelectedImages().size();
        // Must run after totalSeconds is set, because the loop in joinAudio decides how many track
        // copies to list from it.
        joinAudio();

        // wait until the image creator service has finished
        while (true) {

            if (PexImageCreatorService.done) {
                break;
            }
        }
        Log.e("createVideo", "video create start");

        // appendToVideoList only appends, so the list of an earlier run is removed first.
        new File(StoragePaths.textDir, "video.txt").delete();
        // Each line has the form file '<path>', in the order of videoImages.
        for (int i = 0; i < appGlobal.videoImages.size(); i++) {
            appendToVideoList(String.format("file '%s'", appGlobal.videoImages
                    .get(i)));
        }

        File frameTemp = new File(StoragePaths.baseDir, "new_temp");

        File tempFrameImage;
        // Frames left by an earlier, longer video would otherwise be joined into this one.
        StoragePaths.deleteFile(frameTemp);
        if (!frameTemp.exists()) {
            frameTemp.mkdirs();
            frameTemp.mkdir();
        }

        // Numbering starts at 1 and carries on across all folders, so the frames become img1.jpg,
        // img2.jpg and so on, matching the img%d.jpg input pattern.
        int index = 1;
        tempFrameImage = new File(appGlobal.getMusicData().track_data);


        // arranging dir in given order
        imageDirs = StoragePaths.getImageDirectory(appGlobal.selectedTheme.toString()).listFiles();
        // Compares names as strings, so "10" sorts before "2". Folder names therefore set the
        // order of the frames only when they compare correctly as text.
        Arrays.sort(imageDirs, new Comparator<File>() {
            @Override
            public int compare(final File object1, final File object2) {
                return object1.getName().compareTo(object2.getName());
            }
        });

        // move the images of each dir, in order, into the frame folder as numbered frames
        for (File path : imageDirs) {

            Log.e("createVideo: ", "spider" + path.getAbsolutePath());
            File[] bitmapFiles = path.listFiles();
            Arrays.sort(bitmapFiles, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    return object1.getName().compareTo(object2.getName());
                }
            });
            for (File frame : bitmapFiles) {
                Log.e("==>>", frame.getAbsolutePath() + "");
                // renameTo moves the frame out of its theme folder rather than copying it.
                frame.renameTo(new File(frameTemp, "img" + index + ".jpg"));
                index++;
            }

        }


        Log.e("spidercreateVideo: ", "length=" + frameTemp.listFiles().length + "\nsecond="
                + appGlobal.getFrameDuration() + "\ngetSelectedImages="
                + appGlobal.getSelectedImages().size() + "\n");

        // Frames divided by seconds. For example, 150 frames over 2 × 5 = 10 seconds gives 15
        // frames per second.
        float frameRate = (float) ((double) frameTemp.listFiles().length
                / (appGlobal.getFrameDuration() * appGlobal
                .getSelectedImages().size()));

        // US symbols keep the decimal point as '.' whatever the device locale is. "##.##" keeps at
        // most two decimals, so 100 / 30 = 3.333… becomes "3.33".
        DecimalFormat formatter = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        String frameRateText = formatter.format(frameRate);

        Log.e("createVideo: ", "fraqmerate=" + frameRate + "\n s=" + frameRateText + "\ntotoalsecond=" + String.valueOf(totalSeconds).split("\\.")[0]);

        // An image-sequence pattern, where %d stands for the frame index starting at 1.
        File framesInput = new File(frameTemp, "img%d.jpg");

        // mkdir creates only the last folder, so baseDir must already exist.
        File folder = new File(StoragePaths.baseDir, ".lastvideos");
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The name includes a timestamp down to the second. Two runs in the same second would
        // produce the same path, and -y lets the later one overwrite the earlier.
        outputPath = new File(folder, buildOutputName()).getAbsolutePath();
        Log.e("createVideo: ", outputPath);
        System.gc();


        // The overlay image is looped at 20 frames per second, which makes it a second video
        // stream drawn over the frames.
        String overlayPath = OutputPaths.framePattern;
        File backgroundImage = new File(StoragePaths.baseDir, "bitmap_temp.png");
        // Input 0 is the frames, input 1 is the looped overlay image and input 2 is the audio, the
        // track copies of audio.txt joined by concat, hence "2:a". shortest=1 ends the overlay
        // with the frames.
        runFfmpeg(new String[]{
                "-framerate",
                frameRateText,
                "-i",
                framesInput.getAbsolutePath(),
                "-loop",
                "1",
                "-framerate",
                "20",
                "-i",
                overlayPath,
                "-f",
                "concat",
                "-safe",
                "0",
                "-i",
                audioListFile.getAbsolutePath(),
                "-filter_complex",
                "overlay=shortest=1[final_video]",
                "-y",
                "-map",
                "[final_video]",
                "-map","2:a","-t",String.valueOf(totalSeconds),
                "-preset",
                "ultrafast",
                this.outputPath}, frameTemp,
                frameTemp.listFiles().length, backgroundImage);


        // Broadcasts a media scan for the output file. Any exception is printed and ignored, so
        // the state is still cleared afterwards.
        try {
            File file = new File(outputPath);
            Uri contentUri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            this.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e("frameimagename", backgroundImage.getAbsolutePath() + "");
        // Must stay last, since every read of appGlobal above depends on the selection still being
        // present.
        appGlobal.clearAll();

    }


    /**
     * Writes each element of command to the log under the tag "cmd", one entry per element and in
     * array order.
     */
    public void runFfmpeg(String[] command, File frameDir,
                          int frameCount, File backgroundImage) {

        for (String cmd : command) {

            Log.e("cmd", cmd);

        }


    }

    public String buildOutputName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH).format(new Date());
        return "LoveAnimation" + time + ".mp4";
    }


    private void joinAudio() {

        // Both files are deleted first because appendToAudioList only appends, and without this
        // the list would keep the entries of earlier runs.
        audioListFile = new File(StoragePaths.textDir, "audio.txt");
        audioFile = new File(StoragePaths.baseDir, "audio.mp3");
        audioFile.delete();
        audioListFile.delete();
        int loop = 0;


        Log.e("in_joinAudio", String.valueOf(totalSeconds) + "_in_joinAudio");

        // add the track to the list until its repetitions cover the total length
        do {

            appendToAudioList(String.format("file '%s'",
                    appGlobal.getMusicData().track_data));
            Log.e("audio", loop + " is D  " + (totalSeconds * 1000) + "___" + (appGlobal.getMusicData().track_duration * (long) loop));
            loop++;

        } while ((totalSeconds * 1000) > appGlobal.getMusicData().track_duration * (long) (loop - 1));
        Log.e("in_joinAudio1", String.valueOf(totalSeconds) + "in_joinAudio1");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("spider: ", "oncrete service called");

    }


    @Override
    public void onHandleIntent(Intent intent) {

        // Takes the shared singleton that createVideo reads from and later clears.
        appGlobal = Pex_GlobalClass.getInstance();
        Log.e("spider: ", "service called");
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Creating Video").setContentText("Making in progress").setSmallIcon(R.mipmap.ic_launcher);

        // IntentService runs this on its worker thread and handles queued intents one at a time,
        // so runs of createVideo never overlap.
        createVideo();

    }
}
