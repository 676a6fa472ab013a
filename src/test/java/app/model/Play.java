package app.model;

import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;

import zm.GameMIDlet;

/**
 * Starts the MIDlet in MicroEmulator's headless mode (memory RMS, the JAD's settings) and plays it
 * with key presses as the emulator sends them.
 */
final class Play {
    /**
     * Negative codes are the soft, fire and arrow keys. Digit keys are sent as their character
     * codes, as in keys().
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    // What the game printed since it started
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    static String log() {
        // The game's threads write to the log while tests read it.
        synchronized (log) {
            return log.toString();
        }
    }

    interface Condition {
        boolean holds();
    }

    interface Painter {
        void paint(Graphics g);
    }

    // The characters that the game's drawing code writes on an off-screen 240x320 image, drawn
    // between the canvas's own paints
    static String drawn(final Painter painter) {
        final StringBuffer text = new StringBuffer();
        final boolean[] done = {false};
        Display.getDisplay(GameMIDlet.midlet).callSerially(() -> {
            Graphics2D image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
            image.setClip(0, 0, 240, 320);
            painter.paint(new J2SEDisplayGraphics(image, null) {
                // Only characters drawn one at a time through drawChar are recorded.
                public void drawChar(char c, int x, int y, int anchor) {
                    text.append(c);
                }
            });
            done[0] = true;
        });
        waitFor("the drawing", () -> done[0]);
        return text.toString();
    }

    // A time in milliseconds as the game shows it: minutes, seconds and hundredths
    static String clock(long ms) {
        // For example, 83456 ms gives "01:23:45": 1 minute, 83 % 60 = 23 seconds, 8345 % 100 = 45
        // hundredths.
        return String.format("%02d:%02d:%02d", ms / 60000, ms / 1000 % 60, ms / 10 % 100);
    }

    /**
     * Runs the start-up sequence up to the language list.
     */
    static void start() {
        final PrintStream out = System.out;
        // Everything printed is echoed to the real console and also kept in the log.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
        // The system class loader lets the tests read the same statics the game changes. The JAD
        // provides the game's properties.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "game.jad", "zm.GameMIDlet"});
        waitFor("the language list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 1);
    }

    /**
     * From the start to the home screen: language 0, sound off.
     */
    static void home() {
        start();
        key(FIRE);
        waitFor("enable sound?", () -> GameMIDlet.menu.screenId == 2);
        key(FIRE);
        waitFor("the home screen", () -> GameMIDlet.menu.screenId == RaceMenu.homeScreen);
    }

    // Quits the race from the in-game menu, back to the home screen
    static void quitRace() {
        key(LEFT_SOFT);
        waitFor("the in-game menu", () -> RaceController.mode == 4);
        choose(23);
        waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
    }

    static void key(int code) {
        // A press and a release per key. The pause lets the game loop handle it before the next
        // step.
        GameMIDlet.canvas.keyPressed(code);
        GameMIDlet.canvas.keyReleased(code);
        pause(80);
    }

    static void keys(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // The char widens to its code, so '2' is sent as 50.
            key(digits.charAt(i));
        }
    }

    // Moves the menu cursor to the item and selects it
    static void choose(int item) {
        // Going back to the top first makes the search below cover the whole list.
        while (GameMIDlet.menu.selected > 0) {
            key(UP);
        }
        while (GameMIDlet.menu.items[GameMIDlet.menu.selected] != item) {
            int before = GameMIDlet.menu.selected;
            key(DOWN);
            // DOWN stops moving at the bottom, so the item was not found.
            assertTrue("item " + item + " not in the list", GameMIDlet.menu.selected != before);
        }
        key(FIRE);
    }

    // Waits for the dialog whose text starts with the given one and answers it with the key
    static void answer(char[] text, int code) {
        String start = new String(text);
        waitFor(start, () -> RaceController.mode == 3 && GameMIDlet.canvas.menu != null
                && new String(ScrollView.title).startsWith(start));
        key(code);
    }

    static void waitFor(String what, Condition condition) {
        // Each wait gives up after 20 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
