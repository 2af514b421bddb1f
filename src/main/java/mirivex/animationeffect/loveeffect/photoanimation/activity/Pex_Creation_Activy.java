package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;

import qb.MediaFileLoader;
import qb.MediaItem;

/**
 * Lists the saved videos, with open, share and delete actions for each one.
 */
public class Pex_Creation_Activy extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView recyclerView;

    public Pex_GlobalClass app;
    public ImageView backButton;
    public VideoAdapter adapter;
    public String selectedPath;
    public ArrayList<MediaItem> videoPaths;
    public LoadVideosTask loadTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void share(final String title, String path) {

        // The file is scanned first so the share uses the content URI the scan returns, not a raw
        // file path.
        MediaScannerConnection.scanFile(Pex_Creation_Activy.this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");

                share.putExtra(Intent.EXTRA_TEXT, "Animation Effect Video Maker \n\nhttps://play.google.com/store/apps/details?id=" + Pex_Creation_Activy.this.getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // NEW_DOCUMENT lets the chooser open as its own recents entry.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(Intent.createChooser(share, "Share Video"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imageBack) {
            onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_creation);
        this.app = Pex_GlobalClass.getInstance();
        this.videoPaths = new ArrayList<>();
        getFilesDir();
        this.backButton = (ImageView) findViewById(R.id.imageBack);
        this.backButton.setOnClickListener(Pex_Creation_Activy.this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerVideo);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
        getWindowManager().getDefaultDisplay().getWidth();
        // Videos are loaded off the main thread. The adapter is set only once loading is done.
        this.loadTask = new LoadVideosTask();
        this.loadTask.execute(new String[0]);
    }

    @Override
    public void onDestroy() {
        // A load still running is cancelled, so its result never reaches this screen, and its
        // dialog goes with the screen.
        this.loadTask.cancel(true);
        this.loadTask.progressDialog.dismiss();
        super.onDestroy();
    }

    public class LoadVideosTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;

        public LoadVideosTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(Pex_Creation_Activy.this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Both lists are cleared on the main thread before loading starts, so a reload does
            // not add to old entries.
            Pex_Creation_Activy.this.videoPaths.clear();
            MediaFileLoader.files.clear();
            this.progressDialog.show();
        }

        @Override
        public String doInBackground(String... strArr) {
            // Reads the same folder under public Movies that the home screen checks before opening
            // this one.
            String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            File file = new File(absolutePath, "AnimationEffect_VideoMaker");

            Pex_Creation_Activy.this.videoPaths = MediaFileLoader.loadFiles(file, "video", Pex_Creation_Activy.this);
            return null;
        }

        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            this.progressDialog.dismiss();
            // Reversed so the loader's last file is shown at the top.
            Collections.reverse(Pex_Creation_Activy.this.videoPaths);
            Pex_Creation_Activy.this.adapter = new VideoAdapter();
            Pex_Creation_Activy.this.recyclerView.setAdapter(Pex_Creation_Activy.this.adapter);
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        public VideoAdapter() {
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new VideoViewHolder(LayoutInflater.from(Pex_Creation_Activy.this).inflate(R.layout.pax_creation_adapt_item, null));
        }

        @Override
        public void onBindViewHolder(VideoViewHolder videoViewHolder, final int i) {
            Glide.with(Pex_Creation_Activy.this).load(Pex_Creation_Activy.this.videoPaths.get(i).path).into(videoViewHolder.thumbnail);
            final String videoPath = Pex_Creation_Activy.this.videoPaths.get(i).path;
            File file = new File(videoPath);
            Date date = new Date(file.lastModified());
            // Day/month/year with a 12-hour hour field, from the file's last-modified time.
            String format = new SimpleDateFormat("dd/MM/yyyy hh:mm").format(date);

            videoViewHolder.dateText.setText(format);
            videoViewHolder.sizeText.setText(Formatter.formatShortFileSize(Pex_Creation_Activy.this, file.length()));


            videoViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pex_Creation_Activy.this.selectedPath = Pex_Creation_Activy.this.videoPaths.get(i).path;
                    Intent intent = new Intent(Pex_Creation_Activy.this, Pex_VideoViewCreation.class);
                    intent.putExtra("filepath", Pex_Creation_Activy.this.selectedPath);
                    if (Pex_Creation_Activy.this.selectedPath != null) {
                        // The ad flag is a string. Setting it to "false" and scheduling its reset
                        // means a later tap inside that window opens the video with no ad.
                        if (Pex_Creation_Activy.this.app.getAdFlag().equals("true")) {
                            Pex_Creation_Activy.this.app.setAdFlag("false");
                            Pex_Creation_Activy.this.app.scheduleAdFlagReset();
                            InterstitialAd interstitialAd = Pex_Creation_Activy.this.app.interstitialAd;
                            if (interstitialAd != null) {
                                interstitialAd.show(Pex_Creation_Activy.this);
                                Pex_Creation_Activy.this.app.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Pex_Creation_Activy.this.app.interstitialAd = null;
                                        Pex_Creation_Activy.this.app.loadInterstitialAd();
                                        // The player starts only after the ad is dismissed or
                                        // fails, so playback does not begin under the ad.
                                        Pex_Creation_Activy.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Pex_Creation_Activy.this.app.interstitialAd = null;
                                        Pex_Creation_Activy.this.app.loadInterstitialAd();
                                        Pex_Creation_Activy.this.startActivity(intent);
                                    }


                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Pex_Creation_Activy.this.app.interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                                return;
                            }
                            // Flag was on but no ad was loaded, so the video opens directly.
                            Pex_Creation_Activy.this.startActivity(intent);
                            return;
                        }
                        Pex_Creation_Activy.this.startActivity(intent);
                    }
                }
            });

            videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String videoPath = Pex_Creation_Activy.this.videoPaths.get(i).path;
                    final int position = i;
                    final Dialog dialog = new Dialog(Pex_Creation_Activy.this);
                    // FEATURE_NO_TITLE must be requested before
                    // setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.delete_dialog);
                    TextView textView = (TextView) dialog.findViewById(R.id.Txt_No);
                    ((TextView) dialog.findViewById(R.id.Txt_Yes)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            File file = new File(videoPath);
                            // The row is removed only if the file existed and was deleted. A
                            // failed delete leaves the list unchanged.
                            if (file.exists() && file.delete()) {
                                try {
                                    Pex_Creation_Activy.this.videoPaths.remove(position);
                                    // A full rebind is needed because every row's listeners hold a
                                    // fixed position. Updating just one row would leave later rows
                                    // pointing past the end.
                                    VideoAdapter.this.notifyDataSetChanged();
                                } catch (Exception unused) {
                                }
                            }
                            dialog.dismiss();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // setCancelable(false) above blocks the back key, but a touch outside still
                    // closes the dialog.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
            videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pex_Creation_Activy.this.share(Pex_Creation_Activy.this.getResources().getString(R.string.app_name) + "\n\n" + Pex_Creation_Activy.this.getPackageName(), Pex_Creation_Activy.this.videoPaths.get(i).path);
                }
            });


            videoViewHolder.nameText.setText(new File(Pex_Creation_Activy.this.videoPaths.get(i).path).getName());
        }

        @Override
        public int getItemCount() {
            // The count reads the live list, which the load task replaces and delete shortens.
            return Pex_Creation_Activy.this.videoPaths.size();
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {


            public ImageView deleteButton;
            public TextView dateText;
            public ImageView shareButton;
            public ImageView thumbnail;
            public TextView nameText;
            public RelativeLayout container;
            public TextView sizeText;

            public VideoViewHolder(View view) {
                super(view);
                this.thumbnail = (ImageView) view.findViewById(R.id.squreimageview);
                this.shareButton = (ImageView) view.findViewById(R.id.ivShare);
                this.deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
                this.container = (RelativeLayout) view.findViewById(R.id.colageimage);
                this.dateText = (TextView) view.findViewById(R.id.textdate);
                this.sizeText = (TextView) view.findViewById(R.id.textsize);

                this.nameText = (TextView) view.findViewById(R.id.tv_filename);
            }
        }
    }
}
