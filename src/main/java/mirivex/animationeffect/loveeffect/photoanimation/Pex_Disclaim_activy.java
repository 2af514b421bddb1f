/*
 * Shows the disclaimer layout with one accept button. The only way on is that button, which
 * records acceptance and replaces this screen with the permission screen.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First-run screen: the splash opens it while the default preference "inst" is false. Accepting
 * stores "inst" and goes on to the permission screen.
 */
public class Pex_Disclaim_activy extends AppCompatActivity {
    public SharedPreferences prefs;
    public Button acceptButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_disclaimer);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        acceptButton = (Button) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the splash's next check of "inst" sees true.
                prefs.edit().putBoolean("inst", true).apply();
                Intent next = new Intent(getApplicationContext(), Pex_Permission_activy.class);
                next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(next);
                // Finished so that Back from the permission screen doesn't return here.
                finish();
            }
        });
    }
}
