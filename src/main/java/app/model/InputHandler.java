package app.model;

/**
 * Key queue between the canvas and the game loop, with multi-tap typing while text is captured.
 */
public final class InputHandler {
    private static final String[] LETTERS = {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};

    private char[] keys = new char[32];
    private boolean[] pressed = new boolean[32];
    private int head = 0;
    private int count = 0;

    // 0 pressed, 1 released, -100 consumed or none
    public int state = -100;
    public StringBuffer textBuffer = new StringBuffer();
    private boolean capture = false;
    private int lastDigit = -1;
    private long lastTap = 0L;

    public final void keyPressed(int keyCode) {
        char key = toChar(keyCode);
        if (capture && type(key)) {
            return;
        }
        push(key, true);
    }

    public final void keyReleased(int keyCode) {
        char key = toChar(keyCode);
        if (capture && (key >= '0' && key <= '9' || key == '\u0003')) {
            return;
        }
        push(key, false);
    }

    private static char toChar(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#') {
            return (char) keyCode;
        }
        return KeyMap.map(keyCode);
    }

    private synchronized void push(char key, boolean down) {
        if (count == keys.length) {
            return;
        }
        keys[(head + count) % keys.length] = key;
        pressed[(head + count) % keys.length] = down;
        count++;
    }

    /**
     * Takes the next key and sets state to 0 or 1; with none queued state stays -100.
     */
    public final synchronized char nextChar() {
        if (count == 0) {
            state = -100;
            return '\b';
        }
        char key = keys[head];
        state = pressed[head] ? 0 : 1;
        head = (head + 1) % keys.length;
        count--;
        return key;
    }

    public final synchronized void reset() {
        count = 0;
        state = -100;
    }

    // Drops the held directions, so that a key held through a dialog does not stick
    public final void refresh() {
        RaceController.inputFlags = 0;
    }

    public final void setTextCapture(boolean on) {
        capture = on;
        lastDigit = -1;
    }

    // A digit pressed again within a second cycles its letters; left deletes
    private boolean type(char key) {
        if (key == '\u0003') {
            if (textBuffer.length() > 0) {
                textBuffer.setLength(textBuffer.length() - 1);
            }
            lastDigit = -1;
            return true;
        }
        if (key < '0' || key > '9') {
            return false;
        }
        int digit = key - '0';
        long now = System.currentTimeMillis();
        if (digit == lastDigit && now - lastTap < 1000L && textBuffer.length() > 0) {
            String letters = LETTERS[digit];
            char last = textBuffer.charAt(textBuffer.length() - 1);
            textBuffer.setCharAt(textBuffer.length() - 1, letters.charAt((letters.indexOf(last) + 1) % letters.length()));
        } else if (textBuffer.length() < 12) {
            textBuffer.append(LETTERS[digit].charAt(0));
        }
        lastDigit = digit;
        lastTap = now;
        return true;
    }
}
