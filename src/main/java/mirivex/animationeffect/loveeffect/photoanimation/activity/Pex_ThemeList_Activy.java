/*
 * Shows the theme catalog fetched from the server in a two-column grid and puts each download
 * behind a rewarded ad. Tapping a theme whose folder is missing from the theme dir looks up the
 * zip's size on a worker thread and then opens a watch prompt. A rewarded ad requested from that
 * prompt goes through RewardLoadCallback and AdDisplayCallback, which call showDownloadDialog once
 * a reward is earned. That dialog queues the download; on success the zip is extracted, an
 * interstitial may show, and the activity finishes with the zip name as its result. The callbacks
 * share state through public fields: zipName, fileSize, downloadId, downloader, rewardedAd and
 * rewardAmount.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.ThemeAdapter;

import api.ApiClient;
import api.ThemeService;

import com.airbnb.lottie.LottieAnimationView;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.ads.nativetemplates.TemplateViewMain;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.Util.ZipExtractor;
import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.ClickAnimator;
import utils.OutputPaths;
import utils.StickerRegistry;

public class Pex_ThemeList_Activy extends AppCompatActivity {


    public RecyclerView themeRecycler;

    public Dialog downloadDialog;
    public Dialog watchDialog;

    public LottieAnimationView loadingAnimation;
    public RelativeLayout noInternetLayout;
    public LinearLayout progressLayout;
    public Pex_GlobalClass globalClass;

    /**
     * hasThemes is set from each successful response. isLoading stops a second enqueue while a
     * request is running and is cleared in both Retrofit callbacks.
     */
    public boolean hasThemes, isLoading = false;

    public ThemeService apiService;
    /**
     * Built once in onCreate; loadThemes enqueues this same Call object.
     */
    public Call<ArrayList<Theme>> themeCall;
    public ThemeAdapter adapter;
    /**
     * Built anew in each showDownloadDialog, so it stays null until the first download dialog
     * opens; onBackPressed checks for that.
     */
    public DownloadManager downloader;
    /**
     * Replaced on each successful load with the same list the adapter receives, because click
     * positions from the adapter index into it.
     */
    public List<Theme> themes = new ArrayList<>();


    public  boolean isAdLoading;


    /**
     * Zeroed when the watch button is tapped and when an ad fails to load; RewardEarnedListener
     * sets it to the earned amount.
     */
    public  int rewardAmount;

    /**
     * Holds an ad from load until dismissal or a failed show; requestRewardAd starts a load only
     * while this is null.
     */
    public   RewardedAd rewardedAd;
    /**
     * Blocks the screen while a rewarded ad loads; RewardLoadCallback dismisses it on either
     * outcome.
     */
    public Dialog loaderDialog;


    /**
     * Set on each item click and then used as the download file name, the extraction folder name
     * and the returned result.
     */
    public  String zipName = "";
    /**
     * downloadId is the id the manager returned for the running download and is used to cancel it;
     * progressPercent keeps the last whole percentage.
     */
    public int downloadId, progressPercent;
    public TextView percentageText, fileSizeText;
    public ImageView backImage;
    /**
     * Text form of fileLength, written by the click-time lookup on the worker thread and shown
     * later by the download dialog.
     */
    public String fileSize;


    public Button downloadButton;
    public Button watchButton, cancelWatchButton;
    /**
     * The native ad currently shown in a download dialog; it is destroyed when a newer one arrives
     * and in onDestroy.
     */
    public NativeAd nativeAd;


    public enum ThemeCategory {
        POPULAR(2);

        public final int value;

        ThemeCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Content-Length from the click-time lookup, -1 when unknown. The dialog shows it as fileSize.
     */
    public long fileLength = 0;

    /**
     * Stops every download the current manager holds before closing.
     */
    @Override
    public void onBackPressed() {
        if (downloader != null) {
            downloader.cancelAll();

        }
        finish();
    }

    /**
     * The views must be bound before setupRecycler, which starts the first load and toggles the
     * progress, grid and no-internet views. themeCall must exist before then too, because
     * loadThemes enqueues it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pex_activy_themes);
        globalClass = Pex_GlobalClass.getInstance();

        loadingAnimation = findViewById(R.id.iv_Loading);
        backImage = findViewById(R.id.imgeBack);

        themeRecycler = findViewById(R.id.recyclerthems);
        noInternetLayout = findViewById(R.id.rv_no_internet);
        progressLayout = findViewById(R.id.llProgress);

        // Permits disk and network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        apiService = ApiClient.getInstance().create(ThemeService.class);
        themeCall = apiService.getThemes();

        setupRecycler();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * True only when read and write external storage are both granted; without both, a tap on a
     * theme does nothing at all.
     */
    public boolean hasStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * Sets up a vertical two-column staggered grid. Removing the item animator means list changes
     * appear without animations. The method ends by starting the first fresh load.
     */
    public void setupRecycler() {
        themeRecycler.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        adapter = new ThemeAdapter(this,  false);
        themeRecycler.setAdapter(adapter);
        themeRecycler.setItemAnimator(null);

        adapter.setOnItemClickListener(new ThemeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (Pex_ThemeList_Activy.this.hasStoragePermissions()) {
                    // zipName is stored before the thread starts, because the download dialog and
                    // the download callbacks read it later from the field.
                    Pex_ThemeList_Activy.this.zipName = Pex_ThemeList_Activy.this.themes.get(position).zip;
                    // A theme counts as downloaded when an entry named after its zip exists in the
                    // theme dir, which is where onSuccess extracts it.
                    if (!new File(OutputPaths.getThemeDir(Pex_ThemeList_Activy.this) + File.separator + Pex_ThemeList_Activy.this.zipName).exists()) {
                        // The size lookup connects to the server, so it runs off the main thread,
                        // and the watch dialog opens when it is done.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                URL url;
                                HttpURLConnection connection;
                                String baseUrl = Pex_GlobalClass.baseUrl;
                                // An unknown length, kept if the lookup below throws.
                                Pex_ThemeList_Activy.this.fileLength = -1;
                                Pex_ThemeList_Activy.this.fileSize = Pex_ThemeList_Activy.formatFileSize(-1);
                                try {
                                    // The base URL and the theme's zip are joined with no
                                    // separator added, giving the same URL that downloadTheme
                                    // downloads from.
                                    url = new URL(baseUrl + Pex_ThemeList_Activy.this.themes.get(position).getZip());
                                    connection = (HttpURLConnection) url.openConnection();

                                    connection.setRequestMethod("GET");
                                    // Asks for an uncompressed body, so the reported length is the
                                    // zip's own byte count and not a compressed size.
                                    connection.addRequestProperty("Accept-Encoding", "identity");

                                    // This call connects. An unknown length comes back as -1 and is
                                    // formatted as "-1 B". Only the headers are needed.
                                    Pex_ThemeList_Activy.this.fileLength = connection.getContentLength();
                                    connection.disconnect();

                                    Pex_ThemeList_Activy.this.fileSize = Pex_ThemeList_Activy.formatFileSize(Pex_ThemeList_Activy.this.fileLength);

                                    Log.d("1URLFile", "size file=" + Pex_ThemeList_Activy.this.fileLength + "==" + Pex_ThemeList_Activy.this.fileSize);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (ProtocolException e2) {
                                    e2.printStackTrace();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                                // The dialog is built on the UI thread, and only while the
                                // activity is still alive, because the lookup can finish after the
                                // user has left.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && !isDestroyed()) {
                                            Pex_ThemeList_Activy.this.downloadWatchDialog(position);
                                        }
                                    }
                                });
                            }
                        }).start();
                        return;
                    }
                    // Reached only when the first check found the entry, so this repeats that
                    // check before telling the user.
                    if (new File(OutputPaths.getThemeDir(Pex_ThemeList_Activy.this) + File.separator + Pex_ThemeList_Activy.this.zipName).exists()) {
                        Toast.makeText(Pex_ThemeList_Activy.this.getApplicationContext(), "Theme exist.", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
        loadThemes(true);
    }

    /**
     * Fetches the theme list asynchronously unless the device is offline or a request is already
     * running. isFreshRequest always shows the progress overlay; otherwise it shows only while the
     * adapter is empty. Offline with nothing listed, the no-internet view replaces the grid; with
     * themes already listed, the screen is left as it is.
     */
    public void loadThemes(boolean isFreshRequest) {
        if (StickerRegistry.isNetworkAvailable(this)) {
            if (!isLoading) {
                if (isFreshRequest || adapter.getThemeCount() == 0) showProgress();
                isLoading = true;
                themeCall.enqueue(new Callback<ArrayList<Theme>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Theme>> call, Response<ArrayList<Theme>> response) {
                        // Retrofit on Android delivers these callbacks on the main thread, so
                        // views are changed here directly.
                        hideProgress();
                        isLoading = false;
                        // A non-2xx response only clears the overlay and the loading flag, and
                        // leaves the list and views unchanged.
                        if (response.isSuccessful()) {
                            List<Theme> freshThemes = response.body();
                            // Brings the grid back in case an earlier failure or offline check had
                            // hidden it.
                            if (themeRecycler.getVisibility() == View.GONE) {
                                themeRecycler.setVisibility(View.VISIBLE);
                                noInternetLayout.setVisibility(View.GONE);
                            }
                            // An empty body gives hasThemes false and goes to submitEmptyThemes;
                            // the themes field is replaced in both cases.
                            hasThemes = !freshThemes.isEmpty();
                            themes = freshThemes;
                            if (hasThemes) adapter.submitThemes(freshThemes);
                            else adapter.submitEmptyThemes(freshThemes);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Theme>> call, Throwable t) {
                        hideProgress();
                        isLoading = false;
                        // As when offline, the no-internet view shows if no themes are listed.
                        if (adapter.getThemeCount() <= 0) {
                            themeRecycler.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (adapter.getThemeCount() <= 0) {
                themeRecycler.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lottie loads the animation from assets by name on each call; hideProgress stops it and hides
     * the overlay.
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("vidloader.json");
        loadingAnimation.playAnimation();
    }

    public void hideProgress() {
        loadingAnimation.cancelAnimation();
        progressLayout.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the last native ad shown in a download dialog.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Formats a byte count in decimal 1000-based units with one decimal place. Values below 1000
     * in magnitude print as plain bytes, so -1 gives "-1 B". Otherwise the loop divides by 1000
     * and moves to the next unit until the value drops below 999,950; the last division gives the
     * shown unit's scale. Example: 1,234,567 becomes 1234 with unit M and prints "1.2 MB", while
     * 1,500 skips the loop and prints "1.5 kB".
     */
    public static String formatFileSize(long v) {
        if (-1000L < v && v < 1000L) return v + " B";
        CharacterIterator units = new StringCharacterIterator("kMGTPE");
        // The bound is 999,950 and not 1,000,000 so that values which would round up to 1000.0
        // move up a unit: 999,950 becomes 999 and prints "1.0 MB" instead of "1000.0 kB".
        while (v <= -999950L || v >= 999950L) {
            v /= 1000L;
            units.next();
        }
        // String.format uses the default locale, so the decimal separator follows the device's
        // language.
        return String.format("%.1f %cB", v / 1000.0, units.current());


    }


    /**
     * Opens the download dialog for the theme at position and starts its download at once, but
     * only when no download dialog is already showing. Each call builds a new download manager
     * that replaces the previous one. The manager must exist, and downloadButton and
     * percentageText must be bound, before downloadTheme runs, because it and its progress
     * callback use them.
     */
    public void showDownloadDialog(int position) {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;

        downloader = new DownloadManager.Builder()
                .context(this)
                .downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()))
                .threadPoolSize(10)
                .build();

        downloadDialog = new Dialog(this);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.dialogtheme_download);
        downloadDialog.setCanceledOnTouchOutside(false);

        // Neither outside taps nor back close the dialog; it closes only through Cancel, a failed
        // download or a successful one.
        downloadDialog.setCancelable(false);
        // Runs on every dismissal, including the one after a successful download, and passes the
        // current downloadId to downloader.cancel.
        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Pex_ThemeList_Activy.this.downloader.cancel(Pex_ThemeList_Activy.this.downloadId);
            }
        });


        downloadButton = downloadDialog.findViewById(R.id.bt_download);
        fileSizeText = downloadDialog.findViewById(R.id.tvfileSize);
        percentageText = downloadDialog.findViewById(R.id.tvPrecentage);


        // fileSize comes from the lookup made at tap time, so it reads "-1 B" when that lookup
        // found no length.
        fileSizeText.setText("File Size = " + fileSize);

        percentageText.setVisibility(View.VISIBLE);


        downloadTheme(position);


        TextView title = downloadDialog.findViewById(R.id.tv_effect_name);
        title.setText(themes.get(position).getName());

        Button tvCancel = downloadDialog.findViewById(R.id.bt_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Pex_ThemeList_Activy.cancelDownload(Pex_ThemeList_Activy.this, view);
            }
        });

        final CardView cardView = downloadDialog.findViewById(R.id.ad_view);


        // Each dialog requests its own native ad. Once one arrives, the template's shimmer
        // placeholder is swapped for the ad view; a failed load changes nothing.
        new AdLoader.Builder(this, getString(R.string.native_banner))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    public void onNativeAdLoaded(NativeAd loadedAd) {
                        // An ad that arrives after the activity is destroyed is released at once
                        // instead of being kept.
                        if (isDestroyed()) {
                            loadedAd.destroy();
                            return;
                        }
                        // An earlier dialog's ad is released when the next one arrives.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = loadedAd;
                        final TemplateViewMain template = downloadDialog.findViewById(R.id.my_template);
                        template.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                        template.findViewById(R.id.reladview).setVisibility(View.VISIBLE);
                        template.setNativeAd(loadedAd);
                    }

                }).withAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());

        // Stretches the window to full width with a transparent background, centered; the same
        // setup is repeated for the other two dialogs.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(downloadDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        downloadDialog.getWindow().setAttributes(layoutParams);
        downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadDialog.show();
    }

    /**
     * Queues the zip download for the theme at position on the current manager and stores its id
     * for cancelling. The file is saved under the download path as zipName, with a retry count of
     * 5 two seconds apart and progress reported each second. On success the zip is extracted,
     * deleted, and the activity finishes with RESULT_OK carrying zipName under "result".
     */
    public void downloadTheme(final int position) {
        downloadButton.setVisibility(View.GONE);


        String basePath = ClickAnimator.getBasePath(this);


        new File(basePath + zipName).exists();

        String baseUrl = Pex_GlobalClass.baseUrl;

        DownloadRequest.Builder request = new DownloadRequest.Builder().url(baseUrl + this.themes.get(position).getZip()).retryTime(5).retryInterval(2L, TimeUnit.SECONDS).progressInterval(1L, TimeUnit.SECONDS).priority(Priority.HIGH).allowedNetworkTypes(1);

        this.downloadId = this.downloader.add(request.destinationFilePath(OutputPaths.getDownloadPath(this) + zipName).downloadCallback(new DownloadCallback() {
            @Override
            public void onFailure(int i, int errorCode, String message) {
                Log.e("Failed Download: ", message);
                Toast.makeText(Pex_ThemeList_Activy.this, "Download failed.", Toast.LENGTH_SHORT).show();
                // Dismissing the dialog here also runs its dismiss listener, which cancels this
                // same id.
                downloadDialog.dismiss();
            }

            @Override
            public void onProgress(int i, long currentBytes, long totalBytes) {
                Log.e("dowloadsads", "" + fileLength);

                // Against the length this download reports; with none (-1) no percentage is
                // shown. Example: 2,500,000 of 10,000,000 bytes -> 25.
                if (totalBytes <= 0) {
                    return;
                }
                long downloadProgress = currentBytes * 100 / totalBytes;

                StringBuilder builder = new StringBuilder();
                builder.append(" ");
                builder.append(downloadProgress);

                Log.d("DOWNLOAD_PROGRESS", builder.toString());

                progressPercent = (int) downloadProgress;

                percentageText.setText(builder.toString() + "%");
            }

            @Override
            public void onRetry(int i) {
                Log.e("onRetry: ", "");
            }

            @Override
            public void onStart(int i, long l) {
                Log.e("onStart: ", i + "==========" + l);
            }

            @Override
            public void onSuccess(int i, String filePath) {
                Log.e("onSuccess: ", "");

                try {
                    Toast.makeText(Pex_ThemeList_Activy.this,
                            "Downloaded successfully", Toast.LENGTH_SHORT).show();

                    // Extracts into theme dir/zipName/, the same path the item click checks, so
                    // from then on the theme counts as downloaded; the zip in the download path is
                    // then deleted.
                    new ZipExtractor().extract(filePath, OutputPaths.getThemeDir(Pex_ThemeList_Activy.this) + File.separator + zipName + File.separator, "");
                    new File(filePath).delete();

                    Intent intent = new Intent();
                    intent.putExtra("result", zipName);

                    // The flag is set to "false" before any interstitial shows, so until it reads
                    // "true" again, later downloads go straight to the result.
                    if (globalClass.getAdFlag().equals("true")) {
                        globalClass.setAdFlag("false");
                        globalClass.scheduleAdFlagReset();


                        // With no interstitial ready, the result is returned at once; otherwise
                        // setting the result and finishing wait until the ad closes or fails to
                        // show.
                        if (globalClass.interstitialAd != null) {
                            globalClass.interstitialAd.show(Pex_ThemeList_Activy.this);
                            globalClass.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {

                                    // The used ad is cleared and a new one is loaded through the
                                    // global class before the activity finishes.
                                    globalClass.interstitialAd = null;
                                    globalClass.loadInterstitialAd();
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    globalClass.interstitialAd = null;
                                    globalClass.loadInterstitialAd();
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    globalClass.interstitialAd = null;
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });

                        } else {
                            setResult(RESULT_OK, intent);
                            finish();
                        }


                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }


                    // Runs after finish has been requested. Its dismiss listener also calls
                    // downloader.cancel with this downloadId.
                    downloadDialog.dismiss();

                } catch (Error err) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    sb.append(err);
                    Log.e("IOEXCEPTION: ", sb.toString());
                }
            }
        }).build());


    }

    /**
     * Static handler for the dialog's Cancel button; it takes the activity because it needs that
     * activity's downloader, downloadId and dialog.
     */
    public static void cancelDownload(Pex_ThemeList_Activy activity, View v) {
        // dialog.cancel also fires the dismiss listener, so downloader.cancel is called a second time
        // with the same id.
        activity.downloader.cancel(activity.downloadId);
        activity.downloadDialog.cancel();
    }


    /**
     * Shows the non-cancelable prompt for a theme that is not yet downloaded. Cancel only closes
     * it; Watch closes it and requests a rewarded ad for the same position. A call while the
     * prompt is already showing does nothing, so a second tap whose lookup finishes meanwhile
     * opens no second prompt.
     */
    public void downloadWatchDialog(final int position) {
        if (watchDialog != null && watchDialog.isShowing())
            return;

        watchDialog = new Dialog(this);
        watchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchDialog.setContentView(R.layout.dialogtheme_watch);
        watchDialog.setCanceledOnTouchOutside(false);
        watchDialog.setCancelable(false);

        cancelWatchButton = watchDialog.findViewById(R.id.bt_cancelw);
        watchButton = watchDialog.findViewById(R.id.bt_watchw);

        cancelWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchDialog.dismiss();
            }
        });

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroed before the new ad, so a reward from an earlier ad cannot start a download
                // if this one is closed early.
                rewardAmount = 0;
                watchDialog.dismiss();
                requestRewardAd(position);
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(watchDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        watchDialog.getWindow().setAttributes(layoutParams);
        watchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        watchDialog.show();
    }

    /**
     * Shows a non-cancelable loader during a rewarded ad load; a loader already on screen is
     * reused instead of stacking a second one.
     */
    public void showLoaderDialog() {
        if (loaderDialog != null && loaderDialog.isShowing())
            return;

        loaderDialog = new Dialog(Pex_ThemeList_Activy.this);
        loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loaderDialog.setContentView(R.layout.dialogloader);
        loaderDialog.setCanceledOnTouchOutside(false);
        loaderDialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(loaderDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        loaderDialog.getWindow().setAttributes(layoutParams);
        loaderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loaderDialog.show();
    }

    /**
     * Shows the loader and starts a rewarded ad load tied to position. RewardLoadCallback shows
     * the ad as soon as it loads, and AdDisplayCallback opens the download dialog on dismissal
     * after a reward.
     */
    public final void requestRewardAd(final int position) {
        showLoaderDialog();

        // rewardedAd is set back to null on load failure, on a failed show and after the ad is
        // dismissed, so each watch tap loads a new ad.
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.rewardads), adRequest, new RewardLoadCallback(this, position));
        }

    }

}
