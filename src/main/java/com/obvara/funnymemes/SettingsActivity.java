/*
 * Shows a switch tied to the shared "CHECK" preference. It starts checked when CHECK is 1, and
 * each toggle writes 1 or 0 back.
 */
package com.obvara.funnymemes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obvara.funnymemes.Constants.AppConstant;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_settings);
        final SharedPreferences settings = getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);


        final Switch swUpdates = findViewById(R.id.switchUpdates);
        final TextView txtCheck = findViewById(R.id.textUpdates);

        txtCheck.setText(getString(R.string.txtDailyUpdates));
        // The default is 0 here, but MainActivity writes 1 on first launch, so the switch shows on
        // until the user turns it off.
        if(settings.getInt("CHECK", 0)==1){swUpdates.setChecked(true);}
        else {swUpdates.setChecked(false);}
        swUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the switch itself, which by now holds the same state as the isChecked
                    // argument. apply() saves the value without blocking the UI thread.
                    if (swUpdates.isChecked()){settings.edit().putInt("CHECK", 1).apply();}
                    else{settings.edit().putInt("CHECK", 0).apply();}

                }
        });
    }


}
