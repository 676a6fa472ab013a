package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * Online, against the ranking server stand-in on the JAD's loopback address: registration typed
 * with the keypad, the results upload and its rankings, a ghost uploaded, flagged and
 * downloaded as the best (87) and the second (88) ghost.
 */
public class OnlineTest {

    @BeforeClass
    public static void startUp() throws Exception {
        // The server goes up first so that it already listens on 8642 when an online item is
        // chosen.
        startServer();
        Play.home();
    }

    static void startServer() throws Exception {
        // RankingServer is in the default package, which cannot be imported from a named one, so
        // it is reached by reflection.
        Class.forName("RankingServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"8642"});
    }

    // Types a name with multi-tap: each group of the same digit is one letter
    static void type(String... taps) {
        Play.waitFor("the name prompt", () -> RaceController.mode == 3 && ScrollView.type == 5);
        // The prompt shows just before it starts capturing keys
        Play.pause(200);
        for (int i = 0; i < taps.length; i++) {
            Play.keys(taps[i]);
            // The pause closes the current letter, so that the next group of taps starts a new
            // one.
            Play.pause(1100);
        }
        Play.key(Play.FIRE);
    }

    @Test
    public void registerUploadSeeRankingsAndRaceADownloadedGhost() throws Exception {
        Play.choose(2);
        Play.choose(101);
        Play.answer(GameMIDlet.prompts[2], Play.FIRE);
        // Two taps of 2 give B and three taps of 6 give O, so the name is BOB.
        type("22", "666", "22");
        Play.waitFor("the rankings", () -> RaceController.mode == 5);
        assertEquals("BOB", GameMIDlet.playerCode);
        // The code is kept for the next start: language, gears, then the code
        DataInputStream settings = GameMIDlet.openRecord("cfg");
        settings.readByte();
        settings.readBoolean();
        assertEquals("BOB", GameMIDlet.readUtf(settings));
        assertEquals(5, RaceCanvas.rankings.length);
        assertEquals("BOB", RaceCanvas.rankings[0][0].name);
        assertEquals(1, RaceCanvas.rankings[0][0].rank);
        Play.key(Play.RIGHT);
        assertEquals(1, ScrollView.tabIndex);
        Play.key(Play.LEFT);
        assertEquals(0, ScrollView.tabIndex);
        Play.key(Play.FIRE);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);

        // A trial lap beats the shipped ghost and is uploaded: the server offers it back
        Play.choose(28);
        Play.answer(GameMIDlet.texts[89], Play.FIRE);
        Play.waitFor("the ghost list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 13);
        // No newer ghost has been flagged yet.
        assertTrue(!GameMIDlet.canvas.updateRequired);
        Play.choose(86);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        // Indices 0 to lapLength() + 1 cover the whole lap and its end.
        for (int i = 0; i <= RaceController.world.lapLength() + 1; i++) {
            LapTest.carryTo(i);
        }
        Play.answer(GameMIDlet.texts[99], Play.FIRE);
        Play.waitFor("the upload", () -> GameMIDlet.canvas.updateVersion > 0);
        // Below, this value serves as the uploaded lap time: halving it and then quartering it
        // makes ever better ghosts.
        long uploaded = GameMIDlet.canvas.updateVersion;
        // Meanwhile a better ghost reaches the server; the check finds it and flags it
        uploadGhost("ANN", uploaded / 2);
        Play.answer(GameMIDlet.texts[89], Play.FIRE);
        Play.waitFor("the ghost list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 13);
        assertTrue("the new ghost is flagged", GameMIDlet.canvas.updateRequired);
        assertEquals("ANN", GameMIDlet.canvas.updateName);

        // 87 downloads it and races it, its name and time on the HUD
        Play.choose(87);
        Play.answer(GameMIDlet.texts[91], Play.FIRE);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        assertTrue(GameMIDlet.menu.rankingMode);
        assertEquals("ANN", GameMIDlet.canvas.ghostName);
        assertEquals(uploaded / 2, GameMIDlet.canvas.ghostTime);
        // Positions are path coordinates times 10. The 2000 margin allows for the kart having
        // moved already.
        assertEquals(GameMIDlet.canvas.ghostPath[0] * 10, RaceController.karts[1].posX, 2000);
        assertTrue(RaceController.recordStoreExists("ghost1"));

        // A still better one makes that the second ghost: 88 keeps it in its own record and races it
        uploadGhost("CAT", uploaded / 4);
        Play.quitRace();
        Play.choose(28);
        Play.answer(GameMIDlet.texts[89], Play.FIRE);
        Play.waitFor("the ghost list", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == 13);
        Play.choose(88);
        Play.answer(GameMIDlet.texts[91], Play.FIRE);
        Play.waitFor("the start", () -> RaceController.mode == 0 && RaceController.gameType == 1);
        assertTrue(RaceController.recordStoreExists("ghost2"));
        // The second ghost is ANN's, at half the uploaded time.
        assertEquals(uploaded / 2, GameMIDlet.canvas.ghostTime);
        assertEquals(GameMIDlet.canvas.ghostPath[0] * 10, RaceController.karts[1].posX, 2000);
    }

    // Another player, registered, sends a ghost straight to the server
    static void uploadGhost(String player, long time) throws Exception {
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        code.write(player.getBytes());
        new RankingRequest(2, code).run();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.write(110);
        out.writeLong(time);
        out.writeShort(3);
        out.writeShort(0);
        out.writeShort(-3310);
        out.writeShort(2764);
        RankingRequest request = new RankingRequest(4, body);
        request.run();
        assertEquals(0, request.code);
    }
}
