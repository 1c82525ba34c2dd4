/*
 * Checks ColorStateListInflater against a selector resource and against a root that is not a
 * selector.
 */
package app.rummy.apk;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import app.rummy.support.CamColor;
import app.rummy.support.ColorStateListInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void selectorGivesEachStateItsColourAlphaAndLStar() throws Exception {
        ColorStateList list = ColorStateListInflater.inflate(res, res.getXml(R.color.accent_states), null);
        int base = 0xFF1B5E20;
        assertEquals(base, list.getDefaultColor());
        // Disabled keeps the base RGB but at alpha 0x80.
        assertEquals(0x801B5E20, list.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        int pressed = list.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, 0);
        // CIE L* from relative luminance: L = 116 * cbrt(Y) - 16, so a Y of about 0.41 gives about
        // 70.
        double lStar = 116 * Math.cbrt(Color.luminance(pressed)) - 16;
        assertEquals(70, lStar, 1);
        // The lightness change must keep the CAM hue within 2 of the base's.
        assertEquals(CamColor.fromColor(base).hue, CamColor.fromColor(pressed).hue, 2);
    }

    @Test
    public void rootThatIsNotASelectorThrows() {
        // A layout file parses as XML but has no selector root.
        assertThrows(XmlPullParserException.class,
                () -> ColorStateListInflater.inflate(res, res.getXml(R.layout.activity_web), null));
    }
}
