package com.obvara.funnymemes;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import server.MemesServer;

/** Runs the app against the memes server replacement over a folder of small generated memes. */
@RunWith(RobolectricTestRunner.class)
public abstract class MemesServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected MemesServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the proxy setting then points the app at it.
        server = new MemesServer(0, folder.getRoot());
        Launch.useServer(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Adds memes meme00.png, meme01.png, ... each newer and one pixel wider than the one before. */
    protected void addMemes(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            // Numbering follows the files already in the folder, so calling again continues the
            // series.
            int number = folder.getRoot().list().length;
            File meme = new File(folder.getRoot(), String.format("meme%02d.png", number));
            // Width 10 plus the number, so meme02 is 12 pixels wide.
            ImageIO.write(new BufferedImage(10 + number, 10, BufferedImage.TYPE_INT_RGB), "png", meme);
            // A second apart, so modification time puts them in name order; meme02 gets
            // 1_000_002_000.
            meme.setLastModified(1_000_000_000L + number * 1000L);
        }
    }
}
