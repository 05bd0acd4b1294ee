/*
 * Checks that SettingsActivity's updates switch reflects and writes the CHECK preference. Starting
 * from 1, the switch shows on. One click stores 0 and a freshly opened activity shows off, and a
 * second click stores 1 again.
 */
package com.obvara.funnymemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.obvara.funnymemes.Constants.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Switch openSwitch() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.switchUpdates);
    }

    @Test
    public void theSwitchShowsAndStoresCheck() {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt("CHECK", 1).apply();
        Switch swUpdates = openSwitch();
        assertTrue(swUpdates.isChecked());

        swUpdates.performClick();
        // Using -1 as the default tells a stored 0 apart from a missing key.
        assertEquals(0, settings.getInt("CHECK", -1));
        // A new activity reads the stored value, which shows the click saved it and did not only
        // flip the switch.
        assertFalse(openSwitch().isChecked());

        swUpdates.performClick();
        assertEquals(1, settings.getInt("CHECK", -1));
    }
}
