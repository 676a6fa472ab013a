package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * A championship race: countdown, eight karts, steering, gears, camera, the in-game menu and
 * the hidden finish key.
 */
public class RaceTest {

    @BeforeClass
    public static void startUp() {
        // One start for the class; the race test runs from the home screen.
        Play.home();
    }

    // Championship > first cup > driver > garage > track preview > race, up to the green light
    static void toRace() {
        Play.choose(27);
        fromCups();
    }

    static void fromCups() {
        Play.waitFor("the cups", () -> GameMIDlet.menu.screenId == 12);
        Play.key(Play.FIRE);
        Play.waitFor("the drivers", () -> RaceController.subState == 4);
        Play.key(Play.FIRE);
        Play.waitFor("the garage", () -> RaceController.subState == 2);
        Play.key(Play.FIRE);
        Play.waitFor("the track preview", () -> RaceController.subState == 3 && RaceController.mode == 1);
        Play.key(Play.FIRE);
        Play.waitFor("the countdown", () -> RaceController.mode == 0 && RaceController.gameType == 3);
        // gameType 3 is the countdown and 1 the running race. Keys sent before the green light
        // would not steer.
        Play.waitFor("the start", () -> RaceController.gameType == 1);
    }

    @Test
    public void raceFromCountdownToResults() {
        toRace();
        assertEquals(8, RaceController.karts.length);
        for (int i = 0; i < 8; i++) {
            assertEquals(1, RaceController.karts[i].state);
        }

        // The karts drive off; holding 4 steers left
        Kart player = RaceController.karts[0];
        // The sum of kart 3's coordinates is enough to tell that it moved.
        int x = player.posX, y = player.posY, rival = RaceController.karts[3].posX + RaceController.karts[3].posY;
        float angle = player.angle;
        // The key is held for 400 ms rather than tapped, because steering acts only while the key
        // is down.
        GameMIDlet.canvas.keyPressed('4');
        Play.pause(400);
        GameMIDlet.canvas.keyReleased('4');
        assertTrue(player.angle > angle);
        assertTrue(player.gaugeSpeed > 0);
        assertTrue(player.posX != x || player.posY != y);
        assertNotEquals(rival, RaceController.karts[3].posX + RaceController.karts[3].posY);

        // 9 cycles the camera views
        int view = RaceController.camera.viewMode;
        Play.key('9');
        // The views cycle through three modes.
        assertEquals((view + 1) % 3, RaceController.camera.viewMode);

        // The left soft key opens the in-game menu: manual gears, camera, sound, continue
        Play.key(Play.LEFT_SOFT);
        Play.waitFor("the in-game menu", () -> RaceController.mode == 4 && GameMIDlet.menu.screenId == 8);
        // The race clock stops there; the HUD shows it in hundredths of a second
        int time = RaceController.levelTimers[0];
        // The race screen is painted off-screen, and the stopped clock must appear in it.
        assertTrue(Play.drawn(GameMIDlet.raceController::draw).contains(Play.clock(time)));
        Play.choose(108);
        assertFalse(RaceController.autoGears);
        Play.choose(76);
        // The camera item advances the view once more, two steps from the start.
        assertEquals((view + 2) % 3, RaceController.camera.viewMode);
        boolean sound = GameMIDlet.soundOn;
        Play.choose(21);
        assertEquals(!sound, GameMIDlet.soundOn);
        Play.choose(20);
        // Continue goes back to mode 0, the running race.
        assertEquals(0, RaceController.mode);

        // Manual gears: 2 shifts up, 8 down
        int gear = player.gear;
        Play.key('2');
        assertEquals(gear + 1, player.gear);
        Play.key('8');
        assertEquals(gear, player.gear);

        // 9-7-6 then 1 finishes the race at once, with the player's time set to 1 ms
        Play.keys("9761");
        Play.waitFor("the finish", () -> RaceController.gameType == 4);
        // The finish key sets the player's time to 1 ms.
        assertEquals(1, RaceController.levelTimers[0]);
        Play.waitFor("the results", () -> RaceController.mode == 1 && RaceController.subState == 1);
    }
}
