/*
 * Checks the settings, privacy policy and update screens under Robolectric, with AsyncTasks run
 * inline so network lookups end within setup and idle. clicked taps a view and returns the intent
 * it started. The update screen is tested when the store lookup and the Play update check fail,
 * and with the version comparison called directly. In one test the store page is served by a local
 * TLS proxy; that test changes the default SSL socket factory and the https.proxyPort property,
 * and restores both in finally.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallException;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mirivex.animationeffect.loveeffect.photoanimation.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * The store address without its scheme, used to build the expected share text.
     */
    static final String STORE = "play.google.com/store/apps/details?id=mirivex.animationeffect.loveeffect.photoanimation";

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only that
        // click's launch, or null if nothing started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsShowsTheVersionAndOpensRateShareUpdateAndPrivacy() {
        Pex_Setting_Activy a = Robolectric.buildActivity(Pex_Setting_Activy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The version line shows the app's version name.
        assertEquals("1.0", a.versionText.getText().toString());
        // The ads stand-in fills no native ad: the placeholder stays.
        assertEquals(View.VISIBLE, a.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.reladview).getVisibility());

        Intent rate = clicked(a, R.id.llRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

        Intent share = clicked(a, R.id.llShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Love Effect Photo Animation\nInstall Now : https://" + STORE,
                share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(Pex_Update_Activy.class.getName(), clicked(a, R.id.llUpdate).getComponent().getClassName());
        Intent privacy = clicked(a, R.id.llPer);
        assertEquals(Pex_PrivacyPolicyActivy.class.getName(), privacy.getComponent().getClassName());
        // The privacy page is started with the new-task flag.
        assertTrue((privacy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        a.findViewById(R.id.imgback).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyPageLoadsThePolicyFullScreenAndKeepsLinksInside() {
        // The intent is built from an application context with the new-task flag, as the settings
        // screen builds it.
        Intent intent = new Intent(Robolectric.setupActivity(Pex_Setting_Activy.class).getApplicationContext(),
                Pex_PrivacyPolicyActivy.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Pex_PrivacyPolicyActivy a = Robolectric.buildActivity(Pex_PrivacyPolicyActivy.class, intent).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://privacy.example/policy", shadowOf(web).getLastLoadedUrl());
        // Returning false lets the WebView load the link itself instead of handing it to another
        // app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://privacy.example/more"));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateShowsTheVersionAndTheAnswerWhenCheckAndLookupFail() {
        Pex_Update_Activy a = Robolectric.buildActivity(Pex_Update_Activy.class).setup().get();
        // The dialog is taken right after setup, before idling lets the lookup finish and close
        // it.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", a.tv_version.getText().toString());
        // The store page is out of reach here: the loading dialog goes and the answer line shows.
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, a.tv_ans.getVisibility());
        // No Play Store here: the update check fails and no update flow starts.
        Task<AppUpdateInfo> check = a.appUpdateManager.getAppUpdateInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isComplete());
        assertTrue(check.getException() instanceof InstallException);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        assertEquals(Pex_PrivacyPolicyActivy.class.getName(), clicked(a, R.id.tvpri).getComponent().getClassName());
        a.findViewById(R.id.ic_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theAnswerLineShowsOnlyWhenTheStoreVersionIsTheInstalledOne() {
        Pex_Update_Activy a = Robolectric.buildActivity(Pex_Update_Activy.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // latestVersion is set directly and onPostExecute is called by hand: a value different
        // from the constructor's string hides the answer line, and an equal one shows it.
        Pex_Update_Activy.VersionCheckTask task = a.new VersionCheckTask("1.0.5", a);
        task.latestVersion = "1.0.4";
        task.onPostExecute(null);
        assertEquals(View.GONE, a.tv_ans.getVisibility());
        task.latestVersion = "1.0.5";
        task.onPostExecute(null);
        assertEquals(View.VISIBLE, a.tv_ans.getVisibility());
    }

    @Test
    public void aStorePageWithoutTheVersionElementShowsTheAnswerLine() throws Exception {
        // The store page comes from a local TLS proxy, as a page with no element the selector names.
        File keys = new File(Files.createTempDirectory("store").toFile(), "store.p12");
        // keytool, from the running JDK, creates an EC key pair and a certificate issued to the
        // store host, with a matching DNS name.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storepass", "secret", "-keyalg", "EC", "-dname", "CN=play.google.com",
                "-ext", "san=dns:play.google.com").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // One keystore serves as both the key source and the trust store, so the client accepts
        // the proxy's certificate.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);

        MockWebServer proxy = new MockWebServer();
        // With tunnelling on, the first request is a CONNECT; the first response upgrades that
        // socket to TLS, and the second serves the page.
        proxy.useHttps(tls.getSocketFactory(), true);
        proxy.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        proxy.enqueue(new MockResponse().setBody("<html><body><div><span>1.0</span></div></body></html>"));
        // Port 0 asks for any free port on the loopback address.
        proxy.start(InetAddress.getByName("127.0.0.1"), 0);
        // The current factory and proxy port are saved before the global change so finally can
        // restore them for later tests.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        String port = System.getProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getPort()));
        try {
            Pex_Update_Activy a = Robolectric.buildActivity(Pex_Update_Activy.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The tunnel, then the page.
            assertEquals(2, proxy.getRequestCount());
            assertEquals(View.VISIBLE, a.tv_ans.getVisibility());
        } finally {
            System.setProperty("https.proxyPort", port);
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            proxy.shutdown();
        }
    }
}
