/*
 * Under Robolectric, checks three things: the running application is the same object as
 * Pex_GlobalClass.getInstance(), the app name resource resolves, and a TextViewCustom built from
 * the application context ends up with a bold typeface.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mirivex.animationeffect.loveeffect.photoanimation.Custom.TextViewCustom;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theApplicationIsTheGlobalClassWithItsResources() {
        Context context = RuntimeEnvironment.getApplication();
        // assertSame compares identity, so an equal but separate instance would fail.
        assertSame(Pex_GlobalClass.getInstance(), context);
        assertEquals("Love Effect Photo Animation", context.getString(R.string.app_name));
        // The custom views load their fonts from the app's assets.
        TextViewCustom text = new TextViewCustom(context);
        // getStyle reports BOLD only when the typeface set on the view is itself bold.
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
    }
}
