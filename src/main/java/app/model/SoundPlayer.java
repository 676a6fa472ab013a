/*
 * Plays one WAV tune at a time from a resource at the jar root; each play call closes the current
 * player before starting the next, and stop is safe to call when nothing is playing.
 */
package app.model;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one tune at a time through MMAPI; a tune that cannot play leaves the game silent.
 */
public final class SoundPlayer {
    private static SoundPlayer soundPlayer;
    private Player player;

    public static SoundPlayer instance() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        return soundPlayer;
    }

    /**
     * Any failure while loading, realizing or starting is logged and leaves player null, so the
     * next stop does nothing.
     */
    public final void play(String tune, boolean loop, boolean unused) {
        stop();
        try {
            InputStream in = getClass().getResourceAsStream("/" + tune);
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            // A loop count of -1 repeats the tune until the player is closed.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
            System.out.println("Sound: start " + tune);
        } catch (Exception e) {
            System.out.println("Sound: cannot play " + tune + ": " + e);
            player = null;
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
            System.out.println("Sound: stop");
        }
    }
}
