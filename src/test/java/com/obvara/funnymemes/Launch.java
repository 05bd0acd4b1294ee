package com.obvara.funnymemes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obvara.funnymemes.Utils.GridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric hosts the app, which reaches the memes server on this machine's port
 * memes.port through the proxy setting. Prints the grid's image URLs and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Plain HTTP requests then go to the local server, whatever host the app's URLs name.
     */
    static void useServer(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper, while the app's background threads work, until done or 10 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, which is 10 seconds; done is checked before each round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // The real sleep lets background threads progress; idleFor then runs what they posted
            // to the main looper, such as onPostExecute.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitForLoad(MainActivity activity) throws InterruptedException {
        // A load counts as finished once the progress bar is GONE.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void start() throws Exception {
        // Port 8080 unless the memes.port system property is set.
        useServer(Integer.getInteger("memes.port", 8080));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad(activity);
        for (int i = 0; i < MainActivity.mGridView.getCount(); i++) {
            System.out.println(((GridItem) MainActivity.mGridView.getItemAtPosition(i)).getImage());
        }
        // Never done, so this always waits the full 10 seconds and lets Picasso fill the cells
        // before the screen is drawn.
        waitFor(() -> false);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
