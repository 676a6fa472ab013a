package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * A whole cup: cup and driver choice, the garage, four races won, the points, the ending and
 * what it unlocks.
 */
public class ChampionshipTest {

    @BeforeClass
    public static void startUp() {
        Play.home();
    }

    // From the track preview: the race, the player carried round three laps first
    static void winRace() {
        Play.key(Play.FIRE);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        // Steps 0 to 3 * length + 1, so the last carry passes the third lap and finishes; a
        // 10-cell path takes 32 carries.
        for (int i = 0; i <= 3 * RaceController.world.lapLength() + 1; i++) {
            LapTest.carryTo(i);
        }
        Play.waitFor("the results", () -> RaceController.mode == 1 && RaceController.subState == 1);
        // Kart 0 is the player; it must be first.
        assertEquals(0, RaceMenu.rankOrder[0]);
    }

    @Test
    public void cupWonUnlocksTheNextCupAndPays() {
        Play.choose(27);
        Play.waitFor("the cups", () -> GameMIDlet.menu.screenId == 12);
        // The second cup is locked: it is refused
        Play.choose(79);
        assertEquals(0, RaceController.subState);
        assertEquals(12, GameMIDlet.menu.screenId);
        Play.choose(78);
        Play.waitFor("the drivers", () -> RaceController.subState == 4);
        // These asserts fix the direction: LEFT gives driver 7, RIGHT then 6.
        Play.key(Play.LEFT);
        assertEquals(7, GameMIDlet.menu.selected);
        Play.key(Play.RIGHT);
        assertEquals(6, GameMIDlet.menu.selected);
        Play.key(Play.FIRE);
        Play.waitFor("the garage", () -> RaceController.subState == 2);

        // The second car is locked until the online results are sent: refused with a message
        Play.key(Play.RIGHT);
        assertEquals(1, RaceMenu.stage);
        Play.key(Play.FIRE);
        Play.answer(GameMIDlet.texts[92], Play.FIRE);
        Play.waitFor("the garage", () -> RaceController.mode == 1 && RaceController.subState == 2);
        Play.key(Play.LEFT);
        assertEquals(0, RaceMenu.stage);

        // Upgrades: bought within the cash, sold back
        RaceMenu.cash = 300;
        Play.key(Play.DOWN);
        Play.key(Play.RIGHT);
        assertEquals(1, RaceMenu.upgradeLevels[0][0]);
        assertEquals(100, RaceMenu.cash);
        Play.key(Play.RIGHT);
        assertEquals("no cash for the next level", 1, RaceMenu.upgradeLevels[0][0]);
        Play.key(Play.LEFT);
        assertEquals(0, RaceMenu.upgradeLevels[0][0]);
        assertEquals(300, RaceMenu.cash);
        // Zeroed so the final cash counts only the cup's payouts: 4 * 1000 + 1000 = 5000.
        RaceMenu.cash = 0;

        // The track preview scrolls its text
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        Play.waitFor("the track preview", () -> RaceController.subState == 3 && RaceController.mode == 1);
        Play.key('8');
        assertTrue(GameMIDlet.menu.scrollPos > 0);

        for (int race = 0; race < 4; race++) {
            winRace();
            // Results, then the standings: 10 points a win, the others by their finishing order
            Play.key(Play.FIRE);
            assertEquals(5, RaceController.subState);
            // Ten points per win and eight per second place, as in rewards, summed over the races
            // so far.
            assertEquals(10 * (race + 1), RaceController.kartValues[0]);
            assertEquals(8 * (race + 1), RaceController.kartValues[RaceMenu.rankOrder[1]]);
            assertEquals(1, GameMIDlet.raceController.rank);
            Play.key(Play.FIRE);
            if (race < 3) {
                // raceIndex moves on after each of the first three races.
                assertEquals(race + 1, RaceMenu.raceIndex);
                Play.waitFor("the next track", () -> RaceController.subState == 3 && RaceController.mode == 1);
            }
        }

        // The ending ceremony, then its messages: car unlocked, cash, end of the cup; no upload
        Play.waitFor("the ending", () -> RaceController.mode == 16);
        // Winning the cup moves on to the next world.
        assertEquals(1, RaceMenu.worldIndex);
        Play.answer(GameMIDlet.texts[84], Play.FIRE);
        Play.answer(GameMIDlet.texts[82], Play.FIRE);
        Play.answer(GameMIDlet.texts[83], Play.FIRE);
        // The right soft key declines the upload.
        Play.answer(GameMIDlet.prompts[0], Play.RIGHT_SOFT);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        assertTrue(RaceMenu.unlocked[1]);
        assertTrue(GameMIDlet.hasSave);
        assertEquals(4 * 1000 + 1000, RaceMenu.cash);
    }
}
