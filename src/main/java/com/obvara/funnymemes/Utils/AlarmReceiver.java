package com.obvara.funnymemes.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the hourly alarm that MainActivity schedules; Service decides whether to check.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing else is done here, so each alarm gives exactly one start of Service.
        context.startService(new Intent(context, Service.class));
    }
}
