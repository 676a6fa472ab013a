package app.model;

/**
 * Maps a device key code to the game's own key char ('\b' when unmapped).
 */
public abstract class KeyMapBase {

    /**
     * The same '\b' also marks an empty queue in InputHandler.nextChar.
     */
    public abstract char mapKey(int key);
}
