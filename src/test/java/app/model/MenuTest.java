package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * Start-up, language, the home menu and its screens, and exit, played in one MIDlet.
 */
public class MenuTest {

    /**
     * One start for the class: the single test walks a session in order, and each step begins on
     * the screen the last one left.
     */
    @BeforeClass
    public static void startUp() {
        Play.start();
    }

    @Test
    public void languagesSoundMenusAndExit() {
        // Start-up ran the logo steps, freed the intro images and loaded the menu font
        assertTrue(RaceController.stepCount >= 8);
        assertNull(RaceCanvas.splashImage);
        assertTrue(RaceMenu.font.lineHeight > 0);
        // texts stays null until a language is picked.
        assertNull("no language yet", GameMIDlet.texts);

        // Language list: the cursor stops at both ends of the five languages
        Play.key(Play.UP);
        // UP on the first entry leaves the cursor at 0, so the list does not wrap.
        assertEquals(0, GameMIDlet.menu.selected);
        // Six DOWN presses on five entries show that the cursor stops at index 4.
        for (int i = 0; i < 6; i++) {
            Play.key(Play.DOWN);
        }
        assertEquals(4, GameMIDlet.menu.selected);
        // Three UP presses from index 4 land on index 1, the language asserted below.
        Play.key(Play.UP);
        Play.key(Play.UP);
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.waitFor("enable sound?", () -> GameMIDlet.menu.screenId == 2);
        assertEquals(1, GameMIDlet.language);
        assertEquals("OUI", new String(GameMIDlet.texts[8]));

        // "Enable sound?" yes: the home screen, in French, sound on
        Play.key(Play.DOWN);
        // DOWN then FIRE picks the second answer, which turns sound on. The plain FIRE in
        // Play.home leaves it off.
        Play.key(Play.FIRE);
        Play.waitFor("the home screen", () -> GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        assertTrue(GameMIDlet.soundOn);
        assertEquals(122, GameMIDlet.menu.savedIndex);

        // Options: gears toggle, then Language switches at once and returns to the options
        Play.choose(1);
        assertEquals(4, GameMIDlet.menu.screenId);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertFalse(RaceController.autoGears);
        assertEquals(109, RaceMenu.pageItems[4][1]);
        Play.key(Play.FIRE);
        assertTrue(RaceController.autoGears);
        Play.choose(18);
        assertEquals(6, GameMIDlet.menu.screenId);
        // Two DOWN presses from the top pick index 2, the language asserted below.
        Play.key(Play.DOWN);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals(2, GameMIDlet.language);
        assertEquals("JA", new String(GameMIDlet.texts[8]));
        // Picking a language returns straight to the options screen.
        assertEquals(4, GameMIDlet.menu.screenId);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(RaceMenu.homeScreen, GameMIDlet.menu.screenId);

        // Help and its two texts, back home
        Play.choose(3);
        assertEquals(7, GameMIDlet.menu.screenId);
        Play.choose(13);
        Play.waitFor("the rules text", () -> RaceController.mode == 3 && GameMIDlet.canvas.menu != null);
        assertEquals(new String(GameMIDlet.texts[25]), new String(ScrollView.title));
        Play.key(Play.FIRE);
        Play.waitFor("the help list", () -> RaceController.mode == 1);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(RaceMenu.homeScreen, GameMIDlet.menu.screenId);

        // About shows the version from the JAD
        Play.choose(5);
        Play.waitFor("about", () -> RaceController.mode == 3 && GameMIDlet.canvas.menu != null);
        assertTrue(new String(ScrollView.title).indexOf("1.0.0") >= 0);
        Play.key(Play.FIRE);
        Play.waitFor("the home screen", () -> RaceController.mode == 1);

        // Exit ends the game loop and the MIDlet
        Play.choose(6);
        assertEquals(3, GameMIDlet.state);
        // The MIDlet is gone once MicroEmulator's current MIDlet is no longer the game's.
        Play.waitFor("the MIDlet destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMIDlet.midlet);
        assertFalse(RaceCanvas.running);
    }
}
