/*
 * Drives MainActivity under Robolectric against the local MemesServer, serving generated memes. It
 * checks first-page loading, paging on scroll, retry after a failed page, the latest, popular and
 * all menu lists, sharing, and opening a tapped meme in DetailsActivity. Most tests add memes,
 * start the activity and wait until the progress bar is gone, because loading runs on background
 * threads. The grid is read through the static MainActivity.mGridView.
 */
package com.obvara.funnymemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obvara.funnymemes.Constants.AppConstant;
import com.obvara.funnymemes.Utils.GridItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import server.MemesServer;

import java.time.Duration;

public class MainActivityTest extends MemesServerTest {

    /**
     * Builds and lays out a MainActivity, then waits until its first load hides the progress bar,
     * so callers can read the grid right away.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.waitForLoad(activity);
        return activity;
    }

    /**
     * Clicks an options item by id and waits for the load it starts. It returns the activity so
     * calls can be nested.
     */
    private MainActivity clickMenu(MainActivity activity, int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        Launch.waitForLoad(activity);
        return activity;
    }

    /**
     * Checks the count and then each cell's URL in order, with every name prefixed by
     * AppConstant.IMG_URL.
     */
    private static void assertGrid(String... names) {
        assertEquals(names.length, MainActivity.mGridView.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(AppConstant.IMG_URL + names[i], ((GridItem) MainActivity.mGridView.getItemAtPosition(i)).getImage());
        }
    }

    @Test
    public void firstLaunchShowsTheFirstPageAndSchedulesTheCheck() throws Exception {
        addMemes(3);
        MainActivity activity = start();

        assertGrid("meme00.png", "meme01.png", "meme02.png");
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        SharedPreferences settings = activity.getSharedPreferences(AppConstant.PREFS_NAME, Context.MODE_PRIVATE);
        // Both flags read 1 after the first launch. Using 0 as the default tells a written value
        // apart from a missing key.
        assertEquals(1, settings.getInt("FIRST_TIME", 0));
        assertEquals(1, settings.getInt("CHECK", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The scheduled alarm repeats hourly; AlarmReceiver passes each firing on to Service.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilOneIsEmpty() throws Exception {
        // With 51 memes and 50 per page, page 0 is full and page 1 holds the single meme
        // meme50.png.
        addMemes(51);
        MainActivity activity = start();
        assertEquals(50, MainActivity.mGridView.getCount());

        for (int scroll = 0; scroll < 3; scroll++) {
            // Selecting the last cell scrolls the grid to its end, which starts the next page's
            // load. The short idle lets the scroll event reach the activity.
            MainActivity.mGridView.setSelection(MainActivity.mGridView.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Launch.waitForLoad(activity);
        }
        assertEquals(51, MainActivity.mGridView.getCount());
        // Pages 0, 1 and the empty page 2 were loaded; the last scroll asked for nothing more
        assertEquals(3, activity.page);
        assertEquals(1, activity.noMorePictures);
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        addMemes(51);
        MainActivity activity = start();
        // With the server stopped, the request for page 1 fails. The extra sleep and idle let the
        // resulting toast reach the main looper.
        server.stop();
        MainActivity.mGridView.setSelection(MainActivity.mGridView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Launch.waitForLoad(activity);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.page_not_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // A new server on the same port, over the same folder, serves the memes again.
        server = new MemesServer(server.port(), folder.getRoot());
        MainActivity.mGridView.smoothScrollBy(-10, 0);
        MainActivity.mGridView.setSelection(MainActivity.mGridView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Launch.waitForLoad(activity);
        // The failed page is asked for again, so its one meme arrives: 50 + 1 = 51.
        assertEquals(51, MainActivity.mGridView.getCount());
    }

    @Test
    public void latestShowsTheNewestFirst() throws Exception {
        addMemes(3);
        MainActivity activity = clickMenu(start(), R.id.action_latest);

        // The server's latest list puts the newest first, and addMemes gives each later meme a
        // later modification time.
        assertGrid("meme02.png", "meme01.png", "meme00.png");
        assertEquals(activity.getString(R.string.action_latest), activity.getTitle());
    }

    @Test
    public void popularShowsTheMostFetchedFirst() throws Exception {
        addMemes(3);
        // Five direct fetches raise meme01.png's count in the server's fetch map. Only the first
        // cell is checked, because the other two differ only by the grid's own image loads.
        for (int fetch = 0; fetch < 5; fetch++) {
            new java.net.URL(AppConstant.IMG_URL + "meme01.png").openStream().close();
        }
        MainActivity activity = clickMenu(start(), R.id.action_popular);

        assertEquals(AppConstant.IMG_URL + "meme01.png", ((GridItem) MainActivity.mGridView.getItemAtPosition(0)).getImage());
        assertEquals(3, MainActivity.mGridView.getCount());
        assertEquals(activity.getString(R.string.action_popular), activity.getTitle());
    }

    @Test
    public void allStartsAgainAtTheFirstPage() throws Exception {
        addMemes(3);
        // Going to latest first makes the reset visible: all must show page 0, oldest first,
        // again, with the app name as title.
        MainActivity activity = clickMenu(clickMenu(start(), R.id.action_latest), R.id.action_all);

        assertGrid("meme00.png", "meme01.png", "meme02.png");
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
    }

    @Test
    public void shareSendsTheShareText() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingACellShowsThatMemeFullSize() throws Exception {
        addMemes(3);
        MainActivity activity = start();
        // Child 2 is the third cell, which holds meme02.png.
        ImageView cell = (ImageView) MainActivity.mGridView.getChildAt(2);
        MainActivity.mGridView.performItemClick(cell, 2, 2);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(AppConstant.IMG_URL + "meme02.png", details.getStringExtra("image"));
        int[] place = new int[2];
        cell.getLocationOnScreen(place);
        // These extras carry the cell's screen rectangle, which DetailsActivity uses as the start
        // of its zoom.
        assertEquals(place[1], details.getIntExtra("top", -1));
        assertEquals(cell.getWidth(), details.getIntExtra("width", -1));
        // This guards the width check: a cell that was never laid out would report 0, and both
        // sides would still match.
        assertTrue(cell.getWidth() > 0);

        ImageView image = Robolectric.buildActivity(DetailsActivity.class, details).setup().get()
                .findViewById(R.id.detailsImage);
        Launch.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // addMemes makes meme number n 10 + n pixels wide, so meme02.png decodes 12 wide, which
        // shows the tapped meme itself was loaded.
        assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
