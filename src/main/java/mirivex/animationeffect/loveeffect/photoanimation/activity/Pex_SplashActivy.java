/*
 * Launch screen that reads two stored flags and then routes to the next screen. It moves on either
 * after a fixed 3-second delay or, when the parent class says an ad should be shown, once the ad
 * flow reports it has finished. openNextScreen picks the disclaimer, permission or home screen and
 * finishes the splash, so back does not return to it.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_ADS_Splash;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_Disclaim_activy;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.Pex_Permission_activy;
import mirivex.animationeffect.loveeffect.photoanimation.R;

import ads.AdCallback;

public class Pex_SplashActivy extends Pex_ADS_Splash {

    public Intent next;
    public Pex_GlobalClass appGlobal;
    public boolean installed = false;
    public boolean permissionGranted = false;
    public SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_splash);
        appGlobal = Pex_GlobalClass.getInstance();
        appGlobal.setAdFlag("true");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both flags default to false, so a first launch with empty preferences goes to the
        // disclaimer screen.
        installed = prefs.getBoolean("inst", false);
        permissionGranted = prefs.getBoolean("per", false);

        if (!shouldShowAd()) {
            // The Handler posts to the main thread's looper, and the screen stays up for 3000 ms
            // before moving on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 3000L);
        } else {
            loadAd(this, new AdCallback() {
                @Override
                public void onFinished() {
                    openNextScreen();
                }
            });
        }
    }

    /**
     * Routing works like this: "inst" false opens the disclaimer; "inst" true and "per" true opens
     * home; "inst" true and "per" false opens the permission screen. The flags are read once in
     * onCreate, not here.
     */
    public void openNextScreen() {
        if (installed) {
            if (permissionGranted) {
                next = new Intent(getApplicationContext(), Pex_HomeActivity.class);
            } else {
                next = new Intent(getApplicationContext(), Pex_Permission_activy.class);
            }
        } else {
            next = new Intent(getApplicationContext(), Pex_Disclaim_activy.class);
        }
        next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(next);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decrypts data with AES in CBC mode with PKCS5 padding. The iv must be 16 bytes and the key
     * 16, 24 or 32 bytes, and a wrong key or bad padding makes doFinal throw instead of returning.
     */
    public static byte[] decryptAes(byte[] iv, byte[] key, byte[] data) throws Exception {
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec,ivParameterSpec);
        return cipher.doFinal(data);
    }

}
