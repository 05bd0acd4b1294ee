/*
 * Polls a web endpoint for the newest item number and posts a notification when that number has
 * grown since the last check. onHandleIntent runs on the IntentService worker thread and calls
 * checkUpdates only when the stored CHECK flag is 1 and the hour is 13. checkUpdates makes a
 * blocking form POST, compares the reply with LAST in shared preferences, stores the reply, and
 * then calls sendNotification if an alert is due.
 */
package com.obvara.funnymemes.Utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.obvara.funnymemes.Constants.AppConstant;
import com.obvara.funnymemes.MainActivity;
import com.obvara.funnymemes.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;

public class Service extends IntentService {

    Bitmap bmImg = null;

    public Service() {
        super("Service");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        SharedPreferences prefs = getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Only check when enabled and during the 13:00 hour
        if(prefs.getInt("CHECK", 0)== 1 && hour==13)
            checkUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void checkUpdates(){
        Boolean showAlert = false;
        SharedPreferences prefs = getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);
        String url = AppConstant.WS_LAST;
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormEncodingBuilder()
                .add("pagina", "1")
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // Synchronous call, which is allowed because IntentService runs this off the main
            // thread.
            Response response = client.newCall(request).execute();
            String last = response.body().string().trim();
            if (last != null)
            {
                try {
                    // Worked example: with LAST at 0 and a reply of 57, there is no alert and LAST
                    // becomes 57; a later reply of 60 raises the alert. A non-numeric reply throws
                    // inside this block, so LAST stays as it was and no alert is raised.
                    int localLast = prefs.getInt("LAST", 0);
                    // No alert on the first run, when nothing was stored yet
                    if (Integer.parseInt(last)>localLast && localLast!=0) showAlert = true;
                    // The reply is stored even when it is not larger, so a smaller reply lowers
                    // LAST.
                    prefs.edit().putInt("LAST", Integer.parseInt(last)).apply();
                }
                catch (Exception e) {e.printStackTrace();}
            }
            else Log.e("ServiceHandler", "Couldn't get any data from the url");
        } catch (IOException e) { e.printStackTrace(); }

        if(showAlert) sendNotification(getString(R.string.app_name), getString(R.string.new_wallpapers));
    }

    private void sendNotification(String txtTitle, String txtNotification) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Tells MainActivity it was opened from this notification.
        resultIntent.putExtra("LATEST", 1);
        // Reuses an existing MainActivity at the top of the task and clears any activities above
        // it, rather than starting a second copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, resultIntent,0);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification n  = new Notification.Builder(this)
                .setContentTitle(txtTitle)
                .setContentText(txtNotification)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();
        // A fixed id of 0 makes each new alert replace the previous one instead of stacking.
        notificationManager.notify(0, n);
    }
}
