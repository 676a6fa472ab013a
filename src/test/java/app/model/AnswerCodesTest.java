package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import zm.GameMIDlet;

/**
 * The server's answer codes and a server that is not there: each shows its message and the game
 * goes on.
 */
public class AnswerCodesTest {

    @BeforeClass
    public static void startUp() {
        Play.home();
    }

    static void backHome() {
        // Mode 5 is the rankings screen; fire leaves it.
        Play.waitFor("the rankings", () -> RaceController.mode == 5);
        Play.key(Play.FIRE);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
    }

    @Test
    public void noServerNameRefusedNameTakenUnknownCode() throws Exception {
        // No server yet: the error and retry question; no ends the attempt
        Play.choose(2);
        // The server is not running yet, so this attempt meets no server.
        Play.choose(101);
        Play.answer(GameMIDlet.prompts[2], Play.FIRE);
        // The right soft key answers no to the retry question.
        Play.answer(GameMIDlet.prompts[7], Play.RIGHT_SOFT);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        // Declining leaves the player code unset.
        assertEquals("", GameMIDlet.playerCode);

        // Started here, after the first attempt, so each later answer comes from this server.
        OnlineTest.startServer();
        // Answer 2: a name too short, typed again
        Play.choose(2);
        Play.choose(101);
        Play.answer(GameMIDlet.prompts[2], Play.FIRE);
        OnlineTest.type("2");
        Play.answer(GameMIDlet.prompts[10], Play.FIRE);
        OnlineTest.type("22", "666", "22");
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
        assertEquals("BOB", GameMIDlet.playerCode);

        // Answer 3: the name is taken, the server's suggestion accepted
        GameMIDlet.playerCode = "";
        Play.choose(2);
        Play.choose(101);
        Play.answer(GameMIDlet.prompts[2], Play.FIRE);
        OnlineTest.type("22", "666", "22");
        Play.answer(GameMIDlet.prompts[11], Play.FIRE);
        backHome();
        assertEquals("BOB1", GameMIDlet.playerCode);

        // Answer 5: a code the server does not know is refused with its message
        GameMIDlet.playerCode = "NOBODY";
        Play.choose(2);
        Play.choose(100);
        Play.answer(GameMIDlet.prompts[12], Play.FIRE);
        Play.waitFor("the home screen", () -> RaceController.mode == 1 && GameMIDlet.menu.screenId == RaceMenu.homeScreen);
    }
}
