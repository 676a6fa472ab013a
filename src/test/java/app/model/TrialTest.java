package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * Time trial: a lap on circuit 0 against the shipped ghost, then against the lap saved from it.
 */
public class TrialTest {

    @BeforeClass
    public static void startUp() {
        Play.home();
    }

    // Home item 28, no ghost check online, then the own ghost (86) up to the start
    static void trial() {
        Play.choose(28);
        // RIGHT_SOFT declines the online check, so no server is needed.
        Play.answer(GameMIDlet.texts[89], Play.RIGHT_SOFT);
        Play.waitFor("the ghost list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 13);
        Play.choose(86);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        assertEquals(1, RaceController.subState);
        // One kart for the player and one for the ghost.
        assertEquals(2, RaceController.karts.length);
    }

    @Test
    public void beatTheGhostThenRaceTheSavedLap() throws Exception {
        trial();
        assertEquals("GHOST", GameMIDlet.canvas.ghostName);
        assertEquals(25000L, GameMIDlet.canvas.ghostTime);
        // The ghost kart starts on the recording's first point and moves along it
        Kart ghost = RaceController.karts[1];
        // Path coordinates are times 10. The 2000 margin allows for early movement.
        assertEquals(GameMIDlet.canvas.ghostPath[1] * 10, ghost.posY, 2000);
        int y = ghost.posY;
        // One second is enough for the ghost to move along its path.
        Play.pause(1000);
        assertTrue(ghost.posY != y);

        // A lap well under 25 s beats it: the time message, then the upload question
        for (int i = 0; i <= RaceController.world.lapLength() + 1; i++) {
            LapTest.carryTo(i);
        }
        Play.waitFor("the time message", () -> RaceController.timer > 0);
        Play.answer(GameMIDlet.texts[99], Play.RIGHT_SOFT);
        // The unlock marks that the lap was handled and saved.
        Play.waitFor("the trial unlocked", () -> RaceMenu.unlocked[3]);
        // Record "ghost0" holds the name as UTF and then the lap time as a long.
        DataInputStream saved = GameMIDlet.openRecord("ghost0");
        assertEquals("GHOST", GameMIDlet.readUtf(saved));
        long lap = saved.readLong();
        assertTrue(lap > 0 && lap < 25000);

        // The next trial races that lap; one slower than it shows the best time and restarts
        Play.answer(GameMIDlet.texts[89], Play.RIGHT_SOFT);
        Play.waitFor("the ghost list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 13);
        Play.choose(86);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        assertEquals(lap, GameMIDlet.canvas.ghostTime);
        assertEquals(GameMIDlet.canvas.ghostPath[0] * 10, RaceController.karts[1].posX, 2000);
        int length = RaceController.world.lapLength();
        // The kart stops short of the line until the clock passes the ghost's time, so the lap
        // ends slower.
        for (int i = 0; i < length; i++) {
            LapTest.carryTo(i);
        }
        Play.waitFor("a lap slower than the ghost", () -> RaceController.levelTimers[0] > lap);
        LapTest.carryTo(length);
        LapTest.carryTo(length + 1);
        Play.waitFor("the best time message", () -> RaceController.messageTimer > 0);
        assertEquals(113, GameMIDlet.raceController.messageTextId);
        // Progress back at 0 means the trial restarted.
        assertEquals(0, GameMIDlet.raceController.progress[0]);
        // It shows the lap's time and how far it was behind the ghost, in hundredths of a second
        String message = Play.drawn(GameMIDlet.raceController::draw);
        int best = GameMIDlet.raceController.bestTime;
        // With best 26000 and lap 24000, the message holds "00:26:00" and "+00:02:00".
        assertTrue(message, message.contains(Play.clock(best)) && message.contains("+" + Play.clock(best - lap)));
    }
}
