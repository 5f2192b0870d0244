/*
 * Checks how SettingItem turns option indexes into label text, which display type it picks from
 * its options, and when it is visible. A two-option OFF/ON item is shown as a switch, and it
 * becomes visible once currentValue is set to 1. A three-option item stays as text.
 */
package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingItemTest {

    @Test
    public void labelsAndDisplayTypeFollowTheOptions() {
        SettingItem item = new SettingItem("Audio", 0, SettingItem.TYPE_TEXT, null, null,
                new String[]{"OFF", "ON"}, new String[]{"off", "on"});
        assertEquals("ON", item.getValueText(1));
        assertEquals("OFF", item.getValueText(0));
        assertEquals(SettingItem.TYPE_SWITCH, item.getDisplayType());
        // The item is not visible while currentValue is 0 and becomes visible once it is 1.
        assertFalse(item.isVisible());
        item.currentValue = 1;
        assertTrue(item.isVisible());

        SettingItem resolution = new SettingItem("Resolution", 1, SettingItem.TYPE_TEXT, null, null,
                new String[]{"1080P", "720P", "4K"}, new String[]{"0", "1", "2"});
        assertEquals("4K", resolution.getValueText(2));
        // Index 5 is past the end of the three labels, yet the call returns "OFF" instead of
        // throwing.
        assertEquals("OFF", resolution.getValueText(5));
        assertEquals(SettingItem.TYPE_TEXT, resolution.getDisplayType());
    }
}
