package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import mirivex.animationeffect.loveeffect.photoanimation.R;

public class Pex_PrivacyPolicyActivy extends AppCompatActivity {
    public WebView webView;
    public ImageView backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pex_privacy_policy);
        this.backButton = (ImageView) findViewById(R.id.btn_back);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.setWebViewClient(new PrivacyWebViewClient());
        // This later call wins, so the built-in zoom controls end up off.
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.loadUrl("https://privacy.example/policy");
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pex_PrivacyPolicyActivy.this.onBackPressed();
            }
        });
    }

    public class PrivacyWebViewClient extends WebViewClient {
        public PrivacyWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Returning false keeps links loading inside this WebView rather than handing them to
            // a browser.
            return false;
        }
    }
}
