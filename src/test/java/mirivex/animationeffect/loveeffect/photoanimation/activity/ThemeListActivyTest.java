/*
 * Tests the theme store screen against a local MockWebServer that serves files from a folder of
 * theme-server files. The server records every request path, can answer everything with a chosen
 * status, can omit Content-Length, and can delay zip headers. It always throttles bodies so
 * progress can be observed. Tests open the store, wait for its list request to end, then lay out
 * the grid and tap cells. Those taps lead to size lookups, a watch dialog, a rewarded-ad-gated
 * download and installation into the theme directory. Request counts and installed files are
 * checked afterwards.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.OutputPaths;

/** The theme store against the theme server's own files (stubs/theme-server), served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListActivyTest {

    /**
     * Relative, so it resolves against the test's working directory.
     */
    private static final File SERVER_DIR = new File("stubs/theme-server");

    /**
     * The application the screen under test runs in; permissions and connectivity are changed on
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    /** Answer for every request when not 200. */
    private int status = 200;
    /** Zips sent with no Content-Length, and how long a zip's headers wait. */
    private boolean chunked;
    private long zipDelay;
    /**
     * Written by server threads while the test thread reads it, hence a thread-safe list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = new MockWebServer();
        // Each request is answered from a file under SERVER_DIR, or with an error status.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // substring(1) drops the leading slash so the path resolves under SERVER_DIR.
                File file = new File(SERVER_DIR, request.getPath().substring(1));
                // A status other than 200 answers every request, list included; otherwise a
                // missing file gives 404.
                if (status != 200 || !file.isFile()) {
                    return new MockResponse().setResponseCode(status != 200 ? status : 404);
                }
                try {
                    // Files come slowly (600 bytes each 1.5 s), so a download is seen in progress.
                    Buffer body = new Buffer().write(Files.readAllBytes(file.toPath()));
                    // A chunked body, in 8192-byte chunks, carries no Content-Length, so the
                    // client sees an unknown size.
                    MockResponse response = chunked ? new MockResponse().setChunkedBody(body, 8192)
                            : new MockResponse().setBody(body);
                    // Headers are delayed only for zip files, by zipDelay, which is 0 unless a
                    // test sets it.
                    return response.throttleBody(600, 1500, TimeUnit.MILLISECONDS)
                            .setHeadersDelay(file.getName().endsWith(".zip") ? zipDelay : 0, TimeUnit.MILLISECONDS);
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        // Port 0 takes any free port, bound to loopback only.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Points the app's requests at this server.
        Pex_GlobalClass.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // Granted by default; one test takes write permission away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 6000 rounds of 10 ms, about 60 s. Main-looper work is run before each sleep, and
        // the final check fails the test if the condition never held.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the store the way the effect screens do, and waits for its list request to end. */
    private Pex_ThemeList_Activy openStore() throws InterruptedException {
        final Pex_ThemeList_Activy activity = Robolectric.buildActivity(Pex_ThemeList_Activy.class,
                new Intent(app, Pex_ThemeList_Activy.class)).setup().get();
        // isLoading clears once the list request ends, whether it succeeded or failed.
        waitFor(() -> !activity.isLoading);
        return activity;
    }

    private static View cell(Pex_ThemeList_Activy activity, int position) {
        RecyclerView grid = activity.themeRecycler;
        // Without a measure and layout the grid binds no cells to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a theme not installed yet and waits for its size lookup to open the watch dialog. */
    private static void tap(Pex_ThemeList_Activy activity, int position) throws InterruptedException {
        cell(activity, position).performClick();
        waitFor(() -> activity.watchDialog != null && activity.watchDialog.isShowing());
    }

    /** Watches the rewarded ad for a theme and returns the percentages shown until the store closes. */
    private static List<String> download(Pex_ThemeList_Activy activity, int position) throws InterruptedException {
        List<String> percentages = new ArrayList<>();
        // The reward is switched on only for this download and always off again in finally, so
        // other tests see no reward.
        RewardedAd.setTestReward(true);
        try {
            tap(activity, position);
            click(activity.watchDialog, R.id.bt_watchw);
            // Polls until the store finishes, which follows a completed install, or about 60 s
            // pass. Each distinct non-empty percentage is recorded in the order first seen.
            for (int i = 0; i < 6000 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String shown = activity.percentageText == null ? "" : activity.percentageText.getText().toString();
                if (!shown.isEmpty() && !percentages.contains(shown)) {
                    percentages.add(shown);
                }
                Thread.sleep(10);
            }
        } finally {
            RewardedAd.setTestReward(false);
        }
        return percentages;
    }

    private static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long requests(String suffix) {
        // Counts size lookups as well as downloads, since both request the zip path.
        return paths.stream().filter(path -> path.endsWith(suffix)).count();
    }

    private File installed(String zipName) {
        return new File(OutputPaths.getThemeDir(app), zipName);
    }

    @Test
    public void theServersThemesFillTheGrid() throws Exception {
        Pex_ThemeList_Activy activity = openStore();

        // Two themes, with the second cell named "Theme 4".
        assertEquals(2, activity.adapter.getThemeCount());
        assertEquals("Theme 4", ((TextView) cell(activity, 1).findViewById(R.id.tv_theme_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.themeRecycler.getVisibility());
        assertEquals(View.GONE, activity.noInternetLayout.getVisibility());
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        // The list is the first request made.
        assertEquals("/themes.json", paths.get(0));
        // Thumbnails are fetched after the list.
        waitFor(() -> paths.contains("/thumbs/theme4.png"));
    }

    @Test
    public void noThemesWhenOfflineOrWhenTheServerFails() throws Exception {
        // Applies to the list request too, so the grid stays empty.
        status = 500;
        Pex_ThemeList_Activy failed = openStore();
        assertEquals(0, failed.adapter.getThemeCount());
        assertEquals(View.GONE, failed.progressLayout.getVisibility());

        // No active network: the offline store must show its message without a request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Pex_ThemeList_Activy offline = openStore();
        assertEquals(View.VISIBLE, offline.noInternetLayout.getVisibility());
        assertEquals(View.GONE, offline.themeRecycler.getVisibility());
        // Only the failed store's list request reached the server.
        assertEquals(1, requests(".json"));
    }

    @Test
    public void watchWithoutARewardedAdSaysTryAgainAndDownloadsNothing() throws Exception {
        Pex_ThemeList_Activy activity = openStore();

        tap(activity, 0);
        // Cancel just closes the dialog.
        click(activity.watchDialog, R.id.bt_cancelw);
        assertFalse(activity.watchDialog.isShowing());

        tap(activity, 0);
        click(activity.watchDialog, R.id.bt_watchw);
        // The toast appears because no reward is granted without setTestReward.
        assertEquals("Try Again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loaderDialog.isShowing());
        assertNull(activity.downloader);
        assertEquals(0, activity.rewardAmount);
        // The two size lookups; no download.
        assertEquals(2, requests("/theme3.zip"));
        assertFalse(installed("theme3.zip").exists());
    }

    @Test
    public void watchingTheRewardedAdDownloadsAndInstallsTheTheme() throws Exception {
        final Pex_ThemeList_Activy activity = openStore();
        List<String> percentages = download(activity, 1);

        File zip = new File(SERVER_DIR, "theme4.zip");
        assertEquals("Theme 4", ((TextView) activity.downloadDialog.findViewById(R.id.tv_effect_name)).getText().toString());
        assertEquals("File Size = " + Pex_ThemeList_Activy.formatFileSize(zip.length()), activity.fileSizeText.getText().toString());
        assertTrue(percentages.toString(), percentages.size() >= 2);
        // Thanks to the throttle, the first shown percentage is below 100.
        assertTrue(percentages.toString(), Integer.parseInt(percentages.get(0).trim().replace("%", "")) < 100);
        // The final text keeps its leading space.
        assertEquals(" 100%", percentages.get(percentages.size() - 1));

        // The thumbnail and four frames are unpacked into the theme folder.
        for (String frame : new String[] {"thumb.png", "d1.png", "d2.png", "d3.png", "d4.png"}) {
            assertTrue(frame, new File(installed("theme4.zip"), frame).isFile());
        }
        // The downloaded zip is removed from the download folder after unpacking.
        assertFalse(new File(OutputPaths.getDownloadPath(app), "theme4.zip").exists());
        assertFalse(activity.downloadDialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the zip name of the installed theme.
        assertEquals("theme4.zip", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        Pex_ThemeList_Activy activity = openStore();
        // Set after the list loaded, so only the zip requests fail.
        status = 404;
        RewardedAd.setTestReward(true);
        try {
            tap(activity, 0);
            click(activity.watchDialog, R.id.bt_watchw);
            // The size lookup and the download request.
            waitFor(() -> requests(".zip") == 2);
            // Gives the failure time to post its toast before the looper runs.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RewardedAd.setTestReward(false);
        }
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.downloadDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(installed("theme3.zip").exists());
    }

    @Test
    public void tappingAnInstalledThemeSaysThemeExist() throws Exception {
        // A folder alone counts as an installed theme.
        assertTrue(installed("theme3.zip").mkdirs());
        Pex_ThemeList_Activy activity = openStore();

        cell(activity, 0).performClick();
        assertEquals("Theme exist.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.watchDialog);
        // An installed theme is not looked up on the server.
        assertEquals(0, requests(".zip"));

        // Without storage permission a tap does nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowToast.reset();
        cell(activity, 1).performClick();
        // No toast and no dialog at all.
        assertNull(ShadowToast.getLatestToast());
        assertNull(activity.watchDialog);
    }

    @Test
    public void backCancelsThePendingDownload() throws Exception {
        final Pex_ThemeList_Activy activity = openStore();
        RewardedAd.setTestReward(true);
        try {
            tap(activity, 0);
            click(activity.watchDialog, R.id.bt_watchw);
            // Waits until the download has shown some progress, so back is pressed mid-download.
            waitFor(() -> activity.percentageText != null && activity.percentageText.getText().length() > 0);
        } finally {
            RewardedAd.setTestReward(false);
        }
        String shown = activity.percentageText.getText().toString();

        activity.backImage.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // The rest of the zip would have come within 1.5 s.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The percentage has not moved since back, so the download stopped.
        assertEquals(shown, activity.percentageText.getText().toString());
        assertFalse(installed("theme3.zip").exists());
        assertFalse(new File(OutputPaths.getDownloadPath(app), "theme3.zip").exists());
        // No partial file is left in the download folder either.
        assertFalse(new File(OutputPaths.getDownloadPath(app), "theme3.zip.tmp").exists());
    }

    @Test
    public void anUnreachableServerEndsTheSpinnerAndSaysSo() throws Exception {
        // Shut down before the store opens, so the list request cannot connect.
        server.shutdown();
        Pex_ThemeList_Activy activity = openStore();
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        assertEquals(View.GONE, activity.themeRecycler.getVisibility());
    }

    @Test
    public void aZipServedWithoutItsLengthShowsNoNegativePercentage() throws Exception {
        // Zips then arrive with no Content-Length, so the total size is unknown.
        chunked = true;
        Pex_ThemeList_Activy activity = openStore();
        List<String> percentages = download(activity, 1);
        assertTrue(percentages.toString(), percentages.stream().noneMatch(shown -> shown.contains("-")));
        assertTrue(new File(installed("theme4.zip"), "d4.png").isFile());
        // The unknown length is shown as -1 B, while the percentages stay non-negative.
        assertEquals("File Size = -1 B", activity.fileSizeText.getText().toString());
    }

    @Test
    public void tappingAThemeDoesNotWaitForTheServer() throws Exception {
        Pex_ThemeList_Activy activity = openStore();
        // Zip headers now take 3 s, so a lookup done on the main thread would block the click.
        zipDelay = 3000;
        long start = System.nanoTime();
        cell(activity, 0).performClick();
        // The click must return within 2 s, while the dialog still opens once the lookup ends.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        waitFor(() -> activity.watchDialog != null && activity.watchDialog.isShowing());
    }
}
