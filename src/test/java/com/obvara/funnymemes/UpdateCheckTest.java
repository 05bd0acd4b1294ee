/*
 * Checks the hourly new-meme check. The alarm that MainActivity schedules starts Service. When
 * CHECK is 1 and the local hour is 13, Service stores the server's meme count as LAST, and once
 * the count has grown it posts a notification whose intent opens the latest list. setHour shifts
 * the default time zone to fake the hour, and restoreTimeZone puts the zone back after each test.
 */
package com.obvara.funnymemes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obvara.funnymemes.Constants.AppConstant;
import com.obvara.funnymemes.Utils.GridItem;
import com.obvara.funnymemes.Utils.Service;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

public class UpdateCheckTest extends MemesServerTest {

    /**
     * This is captured when the test object is built, before any test moves the zone, so
     * restoreTimeZone can put it back.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /** Moves the default time zone so that the hour now is the given one. */
    private static void setHour(int hour) {
        // Example: at 09 UTC, setHour(13) sets GMT+4, which makes the local hour 13.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utcHour)));
    }

    /** Starts Service as the system does and waits until it stops itself. */
    private static void check() throws InterruptedException {
        // startCommand(0, 1) passes no flags and start id 1, as the system does for a first start.
        Service service = Robolectric.buildService(Service.class).create().startCommand(0, 1).get();
        // Service works in the background, so the looper is run until it calls stopSelf.
        Launch.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theHourlyAlarmStartsTheCheck() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sending the scheduled PendingIntent reaches AlarmReceiver once the looper idles, and
        // AlarmReceiver starts Service.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNewMemeAt13PostsTheNotificationThatOpensTheLatestList() throws Exception {
        addMemes(2);
        setHour(13);
        prefs.edit().putInt("CHECK", 1).apply();
        check();
        // The first check records the count 2 as LAST and posts nothing.
        assertEquals(2, prefs.getInt("LAST", 0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, notifications.size());

        // A third meme raises the count to 3, above LAST = 2, so the second check posts.
        addMemes(1);
        check();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.new_wallpapers), shadowOf(notification).getContentText());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Starting MainActivity with the notification's saved intent shows the latest list, with
        // the newest meme02.png first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Launch.waitForLoad(activity);
        assertEquals(app.getString(R.string.action_latest), activity.getTitle());
        assertEquals(AppConstant.IMG_URL + "meme02.png", ((GridItem) MainActivity.mGridView.getItemAtPosition(0)).getImage());
    }

    @Test
    public void nothingIsAskedWhenTurnedOffOrAtAnotherHour() throws Exception {
        addMemes(1);
        setHour(13);
        // The check is turned off at the right hour, then turned on at hour 14. Neither run stores
        // a count, so LAST stays at its default of 0.
        prefs.edit().putInt("CHECK", 0).apply();
        check();
        setHour(14);
        prefs.edit().putInt("CHECK", 1).apply();
        check();
        assertEquals(0, prefs.getInt("LAST", 0));
    }
}
