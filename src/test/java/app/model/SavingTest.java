package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * What the game saves comes back when it starts again, and Continue resumes the cup.
 */
public class SavingTest {

    @BeforeClass
    public static void startUp() {
        Play.start();
    }

    @Test
    public void languageSoundAndCupComeBackAfterARestart() {
        // French, sound on, manual gears, then the first race of a cup won
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitFor("enable sound?", () -> GameMIDlet.menu.screenId == 2);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        Play.waitFor("the home screen", () -> GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        Play.choose(1);
        Play.choose(108);
        Play.key(Play.RIGHT_SOFT);
        RaceTest.toRace();
        Play.key(Play.LEFT_SOFT);
        Play.waitFor("the in-game menu", () -> RaceController.mode == 4);
        Play.choose(20);
        // Three laps: indices 0 to 3 * lapLength() + 1.
        for (int i = 0; i <= 3 * RaceController.world.lapLength() + 1; i++) {
            LapTest.carryTo(i);
        }
        Play.waitFor("the results", () -> RaceController.mode == 1 && RaceController.subState == 1);
        // Two FIRE presses pass the results on to the next track.
        Play.key(Play.FIRE);
        Play.key(Play.FIRE);
        Play.waitFor("the next track", () -> RaceController.subState == 3 && RaceController.mode == 1);
        int cash = RaceMenu.cash;

        // A restart: the statics as a new start has them, then the start's own reading
        GameMIDlet.language = -1;
        GameMIDlet.texts = null;
        GameMIDlet.soundOn = false;
        GameMIDlet.hasSave = false;
        RaceController.autoGears = true;
        RaceMenu.cash = 0;
        RaceMenu.raceIndex = 0;
        RaceController.kartValues[0] = 0;
        // Every field was reset just above, so each value asserted below has to come from the
        // saved records.
        GameMIDlet.loadSettings();
        assertEquals(1, GameMIDlet.language);
        assertEquals("OUI", new String(GameMIDlet.texts[8]));
        assertTrue(GameMIDlet.soundOn);
        assertEquals(false, RaceController.autoGears);
        assertTrue(GameMIDlet.hasSave);
        assertEquals(cash, RaceMenu.cash);
        assertEquals(1, RaceMenu.raceIndex);
        assertEquals(10, RaceController.kartValues[0]);

        // Continue, from the home screen, goes on with the cup's second race
        Play.key(Play.FIRE);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        Play.quitRace();
        Play.choose(27);
        Play.choose(14);
        Play.waitFor("the second track", () -> RaceController.subState == 3 && RaceController.mode == 1);
        // Quitting the resumed race leaves the cup at its second race.
        assertEquals(1, RaceMenu.raceIndex);
    }
}
