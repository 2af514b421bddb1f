/*
 * Checks the video player screen as it opens after a render, running under Robolectric. A real
 * clip is made with the ffmpeg binary, so these tests need it on the path. The first test opens
 * the clip and asserts it is loaded and started and that a leftover temp part is gone. It then
 * checks the package each share button targets and that back leads to the home screen. The second
 * test shows that the "backpressed" extra makes back only close the player.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.potyvideo.library.AndExoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import mirivex.animationeffect.loveeffect.photoanimation.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreationsTest.ScannerShadow.class)
public class PlayerAfterRenderTest {

    /** The player as OpenVideoRunnable opens it when a render has finished. */
    static Pex_VideoView_Activy playerFor(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pex_VideoView_Activy.class);
        intent.putExtra("filepath", video.getPath());
        // setup() drives create, start and resume, so the layout and video view exist by the time
        // the activity is returned.
        return Robolectric.buildActivity(Pex_VideoView_Activy.class, intent).setup().get();
    }

    static File rendered() throws Exception {
        // The fixed name is reused by every call, so a later call overwrites the clip.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "LoveAnimation1.mp4");
        // ffmpeg writes a one-second 64x64 clip, and -y lets it replace a file an earlier test
        // left behind; inheritIO sends ffmpeg's errors to the test console.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=blue:s=64x64:d=1", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        // waitFor blocks until ffmpeg exits, and the exit code must be 0 so no test goes on with a
        // missing or partial clip.
        assertEquals(0, p.waitFor());
        return video;
    }

    @Test
    public void playsTheRenderedFileSharesItAndBackGoesHome() throws Exception {
        File video = rendered();
        Context app = RuntimeEnvironment.getApplication();
        File temp = new File(app.getFilesDir(), app.getString(R.string.app_name) + "/Temp_videos/part.mp4");
        // With &&, the folder must be newly created and the file must not exist yet, so a stale
        // tree from another run fails the test here.
        assertTrue(temp.getParentFile().mkdirs() && temp.createNewFile());

        Pex_VideoView_Activy player = playerFor(video);
        // The first child of the AndExoPlayerView is taken as a VideoView so that ShadowVideoView
        // can report the path it was given and its state.
        VideoView view = (VideoView) ((AndExoPlayerView) player.findViewById(R.id.ae_videoplayer)).getChildAt(0);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // Opening the player removes the temp part made above.
        assertFalse(temp.exists());

        // The two arrays are parallel: the button at index i must produce a share intent whose
        // package is apps[i], and null means no package is set.
        int[] buttons = {R.id.imageWp, R.id.imageFb, R.id.imageInsta, R.id.imageSharel, R.id.iv_share};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null, null};
        for (int i = 0; i < buttons.length; i++) {
            player.findViewById(buttons[i]).performClick();
            assertEquals(apps[i], CreationsTest.shared(player).getPackage());
        }

        player.findViewById(R.id.iv_back).performClick();
        assertEquals(Pex_HomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        // A second player is built because the first is already finishing and has consumed its
        // started intent.
        player = playerFor(video);
        player.onBackPressed();
        assertEquals(Pex_HomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void backOnAPlayerOpenedWithBackpressedOnlyLeavesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pex_VideoView_Activy.class);
        intent.putExtra("filepath", rendered().getPath()).putExtra("backpressed", true);
        Pex_VideoView_Activy player = Robolectric.buildActivity(Pex_VideoView_Activy.class, intent).setup().get();
        player.onBackPressed();
        // With "backpressed" set, back starts nothing, so getNextStartedActivity returns null.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(player.isFinishing());
    }
}
