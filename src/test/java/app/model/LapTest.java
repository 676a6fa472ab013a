package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * Laps are counted cell by cell along the circuit's path: the player, and a rival, are carried round it.
 */
public class LapTest {

    @BeforeClass
    public static void startUp() {
        Play.home();
        RaceTest.toRace();
    }

    // Stops the player and puts it in the centre of the path cell with that index, until a tick sees it
    // there or the race puts it back on the grid
    static void carryTo(int index) {
        carryTo(0, index);
    }

    // The same for kart k
    static void carryTo(final int k, int index) {
        SceneGraph world = RaceController.world;
        // carryTo(-1) and laps past the first depend on mod giving a valid path index.
        final int step = RaceController.mod(index, world.lapLength());
        world.locateNode(world.pathIds[step]);
        final Kart kart = RaceController.karts[k];
        final int x = SceneGraph.lastX, y = SceneGraph.lastY;
        // Reset and state 0 stop the kart, so it stays where it is put.
        kart.reset();
        kart.state = 0;
        kart.setPosition(x, y);
        // Also ends when the kart moves, for a race that put it back on the grid.
        Play.waitFor("path step " + step, () -> GameMIDlet.raceController.lastPos[k] == step
                || kart.posX != x || kart.posY != y);
    }

    @Test
    public void wrongWayWarnsAndThreeLapsFinishTheRace() {
        int length = RaceController.world.lapLength();
        carryTo(0);
        carryTo(1);
        carryTo(2);
        assertFalse(GameMIDlet.raceController.warning);
        // Backwards: the warning shows and progress goes down
        carryTo(1);
        assertTrue(GameMIDlet.raceController.warning);
        // Going backwards lowers progress; it does not only warn.
        assertEquals(1, GameMIDlet.raceController.progress[0]);
        // Round the start line backwards and forwards again counts one step at a time
        carryTo(0);
        carryTo(-1);
        assertEquals(-1, GameMIDlet.raceController.progress[0]);
        carryTo(0);
        assertFalse(GameMIDlet.raceController.warning);
        // progress counts path steps from the start; 3 * length is the last step of lap three.
        for (int i = 1; i <= 3 * length; i++) {
            carryTo(i);
            assertEquals(i, GameMIDlet.raceController.progress[0]);
        }
        assertEquals(1, RaceController.gameType);
        // A rival that has finished counts ahead, even beside the player in its cell
        while (!RaceController.finished[1]) {
            // Advanced one cell at a time from its own last position, so each step counts.
            carryTo(1, GameMIDlet.raceController.lastPos[1] + 1);
        }
        final Kart rival = RaceController.karts[1];
        rival.setPosition(RaceController.karts[0].posX, RaceController.karts[0].posY);
        Play.waitFor("the rival in the player's cell", () -> rival.checkpoint == 0);
        final int tick = RaceController.levelTimers[0];
        // Waits one tick so rank is worked out with the rival already in place.
        Play.waitFor("a tick", () -> RaceController.levelTimers[0] > tick);
        assertEquals(2, GameMIDlet.raceController.rank);
        // The step past the third lap finishes it: the others are given their times
        carryTo(3 * length + 1);
        Play.waitFor("the results", () -> RaceController.mode == 1 && RaceController.subState == 1);
        boolean[] seen = new boolean[8];
        for (int i = 0; i < 8; i++) {
            assertTrue(RaceController.levelTimers[i] > 0);
            seen[RaceMenu.rankOrder[i]] = true;
        }
        for (int i = 0; i < 8; i++) {
            assertTrue("kart " + i + " in the results", seen[i]);
        }
        // The highlighted row is the player's
        assertEquals(0, RaceMenu.rankOrder[GameMIDlet.raceController.rank - 1]);
    }
}
