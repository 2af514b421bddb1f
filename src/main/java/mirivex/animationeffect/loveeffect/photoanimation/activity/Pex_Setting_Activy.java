/*
 * Settings screen that shows the installed version name and wires four rows to actions: rating the
 * app in the store, sharing a store link as plain text, and opening the update and privacy-policy
 * screens. A native ad is requested in onCreate. When it loads, the template's shimmer placeholder
 * is hidden, its ad area is shown and the ad is bound. The ad is kept in nativeAd so onDestroy can
 * release it. One request is made per creation, and a failed load leaves the placeholder visible.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateViewNative2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;

public class Pex_Setting_Activy extends AppCompatActivity{

    public Context context;
    public LinearLayout privacyLayout;
   public ImageView backImage;
    public LinearLayout rateLayout;
    public LinearLayout shareLayout;
    public LinearLayout updateLayout;
    public TextView versionText;
    /**
     * Set only by the load callback, so it stays null if no ad arrived; onDestroy checks for that
     * before releasing it.
     */
    public NativeAd nativeAd;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();


    }






    @Override
    public void onDestroy() {
        // The null check covers a screen that closed before its ad loaded, or whose load failed.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        this.context = this;
        setContentView(R.layout.pex_setting);
        Pex_GlobalClass.getInstance();
        this.versionText = (TextView) findViewById(R.id.tvVersion);

        this.rateLayout = (LinearLayout) findViewById(R.id.llRate);
        this.shareLayout = (LinearLayout) findViewById(R.id.llShare);
        this.privacyLayout = (LinearLayout) findViewById(R.id.llPer);
        this.updateLayout = (LinearLayout) findViewById(R.id.llUpdate);
        // The request runs asynchronously, so the listener below may fire after the user has left;
        // the isDestroyed check handles that case.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_banner));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // An ad that arrives after this activity is destroyed is released unused.
                // Otherwise it is kept until onDestroy.
                if (isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                nativeAd = unifiedNativeAd;
                TemplateViewNative2 templateViewNative2 =  findViewById(R.id.my_template);
                templateViewNative2.findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
                templateViewNative2.findViewById(R.id.reladview).setVisibility(View.VISIBLE);

                templateViewNative2.setNativeAd(unifiedNativeAd);


            }
        }).withAdListener(new AdListener() {
            @Override

            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .build())
                .build().loadAd(new AdRequest.Builder().build());
        this.backImage = (ImageView) findViewById(R.id.imgback);
        // The back arrow goes through onBackPressed, so it closes the screen the same way the
        // system back key does.
        this.backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        try {
            // Looks up this app's own package with no extra flags. The versionName is passed
            // through String.valueOf, so a null name shows as the text "null". If the lookup
            // fails, the exception is only logged and the text keeps whatever the layout set.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionText.setText(String.valueOf(packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The market: scheme targets an installed store app, using this package's id.
                Uri parse = Uri.parse("market://details?id=" + Pex_Setting_Activy.this.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                intent.addFlags(1208483840);
                try {
                    Pex_Setting_Activy.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no store app, the same page opens on the web, without any flags.
                    Pex_Setting_Activy.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + Pex_Setting_Activy.this.getPackageName())));
                }
            }
        });

        this.updateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The update and privacy screens are both started with FLAG_ACTIVITY_NEW_TASK, so
                // this screen stays on the stack beneath them.
                Intent intent= new Intent(Pex_Setting_Activy.this.context, Pex_Update_Activy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Pex_Setting_Activy.this.startActivity(intent);
            }
        });
        this.privacyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Pex_Setting_Activy.this.getApplicationContext(), Pex_PrivacyPolicyActivy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Pex_Setting_Activy.this.startActivity(intent);
            }
        });

        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the app name and a web store link as one text/plain SEND intent, started
                // directly with no chooser; if no app handles it, the ActivityNotFoundException is
                // not caught here.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", Pex_Setting_Activy.this.getString(R.string.app_name) + "\nInstall Now : https://play.google.com/store/apps/details?id=" + Pex_Setting_Activy.this.getPackageName());
                intent.setType("text/plain");
                Pex_Setting_Activy.this.startActivity(intent);
            }
        });
    }
}
