/*
 * Checks SendImageActivity against the local MemesServer. Choosing a picture through the captured
 * ACTION_GET_CONTENT intent and sending it must add it to the server folder as the newest meme.
 * Sending with nothing chosen must only show the choose_first toast and send nothing.
 */
package com.obvara.funnymemes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

// The chosen picture is decoded with ImageDecoder, which needs the native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendImageActivityTest extends MemesServerTest {

    @Test
    public void aChosenPictureIsSentAsTheNewestMeme() throws Exception {
        // Two memes are added first, so the sent picture must land third in the server's
        // oldest-first list.
        addMemes(2);
        SendImageActivity activity = Robolectric.buildActivity(SendImageActivity.class).setup().get();
        // A 20 by 10 PNG written to the activity's cache dir serves as the picked picture and is
        // handed back as a file URI.
        File picture = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", picture);

        activity.findViewById(R.id.btnChoose).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
        assertEquals("image/*", choose.intent.getType());
        // Feeds the chooser's answer back as if the user had picked the file, which sets both the
        // preview and the URI to send.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        activity.findViewById(R.id.btnSend).performClick();
        // The upload runs on a background thread, so the test waits for its toast instead of
        // reading the result at once.
        Launch.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.image_sent), ShadowToast.getTextOfLatestToast());
        List<File> memes = server.memes();
        // The server dates a received picture at least a second after the newest meme, so it sorts
        // after meme00 and meme01, at index 2.
        assertEquals(3, memes.size());
        // Matching bytes on disk show the body was sent unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(memes.get(2).toPath()));
    }

    @Test
    public void sendingWithNoPictureAsksForOne() throws Exception {
        addMemes(1);
        SendImageActivity activity = Robolectric.buildActivity(SendImageActivity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();

        assertEquals(activity.getString(R.string.choose_first), ShadowToast.getTextOfLatestToast());
        // The count stays at 1, so no upload reached the server.
        assertEquals(1, server.memes().size());
    }
}
