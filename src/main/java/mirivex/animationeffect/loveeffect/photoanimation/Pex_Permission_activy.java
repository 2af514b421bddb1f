/*
 * Gate screen that opens the home screen only once storage read and write access is granted. A tap
 * on the click view calls proceedIfGranted. That either records the "per" flag and starts
 * Pex_HomeActivity at once, or lets checkPermissions raise the system request under code 2000.
 * onRequestPermissionsResult then goes home the same way, offers a rationale dialog whose OK asks
 * again, or shows a settings toast.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_HomeActivity;

public class Pex_Permission_activy extends AppCompatActivity {
    public Pex_GlobalClass globalClass;
    /**
     * Set to this activity in onCreate and used for the permission checks, the dialog, the toast
     * and the home intent.
     */
    public Context context;
    public SharedPreferences prefs;
    public Intent homeIntent;

    /**
     * Returns true only when both storage permissions are granted. Otherwise it requests just the
     * missing ones under code 2000 and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2000);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing on false, because a request is already in flight and its result handler
     * continues the flow.
     */
    public void proceedIfGranted() {
        if (checkPermissions()) {
            prefs.edit().putBoolean("per", true).apply();
            homeIntent = new Intent(context, Pex_HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            // Finishing removes this screen, so pressing Back on the home screen does not return
            // here.
            finish();
        }
    }

    /**
     * Both buttons share one listener, so the listener must tell them apart by its which argument.
     * The dialog is shown at once.
     */
    public final void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder.setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.pex_permison_act);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        globalClass = Pex_GlobalClass.getInstance();
        globalClass.initAds(this);
        ((TextView) findViewById(R.id.click)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedIfGranted();
            }
        });


    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2000) {
            // Seeded with GRANTED for both, so a permission that was not requested because it was
            // already held still counts as granted. Example: only READ is requested and denied, so
            // the map holds WRITE granted and READ denied, and the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result, as from an interrupted request, leaves the screen as it is.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    prefs.edit().putBoolean("per", true).apply();
                    homeIntent = new Intent(context, Pex_HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                    finish();
                } else {
                    // True when the user denied earlier without choosing not to be asked again.
                    // False, for example after a permanent denial, leads to the toast.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showRationaleDialog("Permission required for this app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel falls through and nothing happens. OK runs
                                // checkPermissions again, which re-requests only what is still
                                // missing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    checkPermissions();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
