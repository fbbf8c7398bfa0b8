/*
 * Checks that PrefUtil reads back the int and boolean values it stored, and how SizeFormatter
 * splits a byte count into a number and a unit and turns a span of milliseconds into days.
 */
package com.telvevik.mcleaner.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    @Test
    public void valuesTheAppStoresAreReadBackByTheirType() {
        Application app = RuntimeEnvironment.getApplication();
        // MainApplication stores the ad switches as ints and flags as booleans; screens read them
        PrefUtil.putValue(app, "FULL_COOL", 1);
        PrefUtil.putValue(app, "IS_ACTION_BAR", false);
        // Each default differs from the stored value, so a write that did not land would fail the
        // check.
        assertEquals(1, PrefUtil.getInt(app, "FULL_COOL", 0));
        assertFalse(PrefUtil.getBoolean(app, "IS_ACTION_BAR", true));
    }

    @Test
    public void sizesSplitIntoNumberAndUnitAndSpansIntoDays() {
        // 1536 / 1024 = 1.5, shown with two decimals. Passing false drops the unit, which getUnit
        // returns on its own.
        assertEquals("1.50KB", SizeFormatter.formatSize(1536, true));
        assertEquals("1.50", SizeFormatter.formatSize(1536, false));
        assertEquals("KB", SizeFormatter.getUnit(1536));
        // Below 1024 the size stays in bytes, with no decimals.
        assertEquals("512B", SizeFormatter.formatSize(512, true));
        // 2L << 30 is 2 * 1024^3 bytes, which shows as 2.00GB.
        assertEquals("2.00GB", SizeFormatter.formatSize(2L << 30, true));
        // One millisecond short of seven days gives 6: whole days are counted and the rest is
        // dropped.
        assertEquals(6, SizeFormatter.toDays(7L * 24 * 3600 * 1000 - 1));
    }
}
