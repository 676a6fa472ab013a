package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * Music follows the sound setting; the buy item's platform request goes to the JAD's address
 * and ends the game.
 */
public class MusicBuyTest {

    /**
     * One start for the class; the steps build on each other and run in order.
     */
    @BeforeClass
    public static void startUp() {
        Play.start();
    }

    @Test
    public void musicFollowsSoundAndBuyEndsTheGame() throws Exception {
        // "Enable sound?" yes: the menu tune is played
        Play.key(Play.FIRE);
        Play.waitFor("enable sound?", () -> GameMIDlet.menu.screenId == 2);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        // Tunes are seen only through the printed log that Play captures.
        Play.waitFor("the menu tune", () -> Play.log().indexOf("menu.wav") >= 0);

        // Options > Sound > no: saved off, and a race then starts no tune
        Play.choose(1);
        Play.choose(17);
        Play.choose(7);
        assertFalse(GameMIDlet.soundOn);
        // The sound setting is stored in record "son", as the character '0' when off.
        assertEquals('0', GameMIDlet.openRecord("son").read());
        Play.key(Play.RIGHT_SOFT);
        RaceTest.toRace();
        // The delay gives the race start time to print a tune name if it plays one.
        Play.pause(300);
        assertTrue(Play.log().indexOf("race.wav") < 0);

        // Sound on from the in-game menu: the race tune plays at the next green light
        Play.key(Play.LEFT_SOFT);
        Play.waitFor("the in-game menu", () -> RaceController.mode == 4);
        Play.choose(21);
        assertTrue(GameMIDlet.soundOn);
        Play.choose(23);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        Play.choose(27);
        Play.choose(14);
        RaceTest.fromCups();
        Play.waitFor("the race tune", () -> Play.log().indexOf("race.wav") >= 0);
        Play.quitRace();

        // Buy: yes sends the platform request with the purchase data, then the game ends
        Play.choose(4);
        Play.answer(GameMIDlet.prompts[16], Play.FIRE);
        Play.waitFor("the MIDlet destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMIDlet.midlet);
        assertTrue(Play.log().indexOf("http://127.0.0.1:8642/buy?dat=00010a0b0c0d560100000" + "3e9") >= 0);
        assertEquals(3, GameMIDlet.state);
        // Buying ends the game without unlocking anything.
        assertFalse(RaceMenu.unlocked[0]);
    }
}
