/*
 * Starts the game and holds the state the rest of it shares: startApp reads the application
 * properties, builds the input handler, controller, menu and canvas, loads saved settings and runs
 * the canvas's game loop on a new thread. Saved data lives in record stores of one record each,
 * "cfg", "son", "stats" and "sav", written by saveSettings, saveStats and save in the same byte
 * order loadSettings reads them back. Texts come from per-language table resources, and small
 * helpers encode strings for records and URLs.
 */
package zm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.model.InputHandler;
import app.model.RaceCanvas;
import app.model.RaceController;
import app.model.RaceMenu;
import app.model.StringSplitter;

/**
 * The start: builds the input handler, controller, canvas and a first menu, runs the game loop on
 * its own thread and keeps the texts, settings and saved records.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    /**
     * Set by the constructor and startApp; other classes reach the game's parts through these
     * statics, which stay null until startApp has run.
     */
    public static GameMIDlet midlet;
    public static RaceCanvas canvas;
    public static RaceController raceController;
    public static InputHandler input;
    public static RaceMenu menu;

    // The main text table (menu items are indices into it) and the online and purchase table
    public static char[][] texts;
    public static char[][] prompts;
    /**
     * -1 until a language is saved; while it stays -1, loadSettings loads no text tables.
     */
    public static int language = -1;

    public static boolean soundOn = false;
    public static boolean unlockAll = false;
    public static boolean onlineEnabled = true;
    /**
     * Set when a "sav" record is found at start; save writes nothing while it is false.
     */
    public static boolean hasSave = false;
    public static boolean keyComboDone = false;
    public static boolean vibrationOn = false;
    /**
     * The loop thread calls notifyDestroyed when the game loop returns with this at 3.
     */
    public static int state = 0;

    public static String version = "";
    public static String purchaseUrl = "";
    public static String codeText = "";
    public static String serverUrl = "";
    public static String playerCode = "";
    public static String pendingCode = "";
    public static byte[] pendingData;
    public static String menuMusic = "menu.wav";
    public static String raceMusic = "race.wav";

    /**
     * Non-null once startApp has run, so a later startApp call, as after a pause, returns at once
     * instead of building a second canvas and thread.
     */
    private Thread loop;

    static {
        // Speed, acceleration, grip and weight of the eight cars, 1..10
        RaceMenu.stageParams = new byte[] {5, 5, 6, 4, 6, 5, 6, 5, 5, 6, 7, 5, 6, 6, 6, 6,
            7, 6, 6, 6, 6, 7, 7, 6, 7, 7, 7, 6, 7, 7, 7, 7};
        // Price of the three upgrade levels of each stat
        RaceMenu.upgradePrices = new short[] {200, 400, 800, 150, 300, 600, 150, 300, 600, 100, 200, 400};
        // Points for 1st to 8th
        RaceMenu.rewards = new byte[] {10, 8, 6, 5, 4, 3, 2, 1};
    }

    public GameMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        if (loop != null) {
            return;
        }
        version = property("MIDlet-Version");
        purchaseUrl = property("Purchase-URL");
        codeText = property("Purchase-Code");
        serverUrl = property("Ranking-URL");
        // property turns a missing attribute into "", so an absent Ranking-URL turns online play
        // off.
        onlineEnabled = serverUrl.length() > 0;
        input = new InputHandler();
        raceController = new RaceController(this);
        menu = new RaceMenu();
        canvas = new RaceCanvas(this);
        // Settings are read before the canvas is shown and the loop starts, so the first frame
        // already sees the saved language and sound.
        loadSettings();
        Display.getDisplay(this).setCurrent(canvas);
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        RaceCanvas.running = false;
    }

    /**
     * Runs on the loop thread and blocks until the game loop returns.
     */
    public void run() {
        canvas.runGameLoop();
        if (state == 3) {
            notifyDestroyed();
        }
    }

    /**
     * Trimmed, and "" rather than null, so callers can test length() directly.
     */
    private String property(String name) {
        String value = getAppProperty(name);
        return value == null ? "" : value.trim();
    }

    // Reads what the game saved: language, sound, gears, player code, statistics and progress
    public static void loadSettings() {
        // One try covers all four records: an IOException in one, such as an EOF in a short
        // "stats" record, skips every record after it, and fields already read keep their new
        // values.
        try {
            DataInputStream in = openRecord("cfg");
            if (in != null) {
                language = in.readByte();
                RaceController.autoGears = in.readBoolean();
                // Reads the two-byte length and UTF-8 bytes that encodeBytes wrote in
                // saveSettings.
                playerCode = readUtf(in);
                // Two menu page entries show text 108 with automatic gears and 109 with manual
                // ones.
                RaceMenu.pageItems[4][1] = RaceMenu.pageItems[8][2] = (short) (RaceController.autoGears ? 108 : 109);
            }
            in = openRecord("son");
            if (in != null) {
                // read() returns -1 on an empty record, which leaves sound off.
                soundOn = in.read() == '1';
            }
            in = openRecord("stats");
            if (in != null) {
                RaceCanvas.pointCount = in.readInt();
                RaceCanvas.timeSlot0 = in.readLong();
                RaceCanvas.timeSlot1 = in.readLong();
                RaceCanvas.timeSlot2 = in.readLong();
            }
            in = openRecord("sav");
            if (in != null) {
                hasSave = true;
                RaceMenu.cash = in.readInt();
                RaceMenu.round = in.readByte();
                RaceMenu.raceIndex = in.readByte();
                RaceMenu.worldIndex = in.readByte();
                RaceMenu.stage = in.readByte();
                // The saved level becomes the active, selected and last selected one alike.
                RaceMenu.activeLevel = RaceMenu.selectedLevel = RaceMenu.lastSelected = in.readByte();
                for (int i = 0; i < 8; i++) {
                    // readFully needs each row to be as long as the one written, or it throws and
                    // ends loading.
                    in.readFully(RaceMenu.upgradeLevels[i]);
                    RaceController.kartValues[i] = in.readInt();
                }
                in.readFully(RaceMenu.rankOrder);
                for (int i = 0; i < RaceMenu.unlocked.length; i++) {
                    RaceMenu.unlocked[i] = in.readBoolean();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (language != -1) {
            loadTexts(language);
        }
    }

    public static void loadTexts(int lang) {
        // Language 2, for example, reads t2.txt and p2.txt.
        texts = readTable("t" + lang + ".txt");
        prompts = readTable("p" + lang + ".txt");
    }

    // One entry a line; a backslash and n stand for a line break inside an entry
    private static char[][] readTable(String name) {
        String[] lines;
        try {
            // A missing resource makes readResource return null; new String then throws, and the
            // table comes back empty.
            lines = StringSplitter.split(new String(readResource(name), "UTF-8"), '\n');
        } catch (Exception e) {
            e.printStackTrace();
            return new char[0][];
        }
        char[][] table = new char[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            StringBuffer entry = new StringBuffer();
            String line = lines[i] == null ? "" : lines[i];
            for (int c = 0; c < line.length(); c++) {
                // The two characters backslash and n become one line break, and '\r' is dropped so
                // CRLF files read like LF ones: "Hi\nthere\r" gives "Hi", a break, "there".
                if (line.charAt(c) == '\\' && c + 1 < line.length() && line.charAt(c + 1) == 'n') {
                    entry.append('\n');
                    c++;
                } else if (line.charAt(c) != '\r') {
                    entry.append(line.charAt(c));
                }
            }
            table[i] = entry.toString().toCharArray();
        }
        return table;
    }

    // Null, after logging, when the resource is missing
    public static byte[] readResource(String name) {
        InputStream in = GameMIDlet.class.getResourceAsStream("/" + name);
        if (in == null) {
            System.out.println("missing resource " + name);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // A read error keeps the bytes already copied, so the caller can get a truncated
            // resource.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    // Language, gears mode and player code, and the sound record
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order here must match the "cfg" branch of loadSettings.
            out.writeByte(language);
            out.writeBoolean(RaceController.autoGears);
            out.write(encodeBytes(playerCode));
            saveRecord("cfg", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Written as the text "1" or "0", apart from "cfg", so it is saved even when "cfg" fails.
        writeRecord("son", (soundOn ? "1" : "0").getBytes());
    }

    // Championship progress, written while a championship is kept
    public static void save() {
        if (!hasSave) {
            return;
        }
        // Byte for byte the layout the "sav" branch of loadSettings reads; a field added here must
        // be read there at the same place.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(RaceMenu.cash);
            out.writeByte(RaceMenu.round);
            out.writeByte(RaceMenu.raceIndex);
            out.writeByte(RaceMenu.worldIndex);
            out.writeByte(RaceMenu.stage);
            out.writeByte(RaceMenu.activeLevel);
            for (int i = 0; i < 8; i++) {
                out.write(RaceMenu.upgradeLevels[i]);
                out.writeInt(RaceController.kartValues[i]);
            }
            out.write(RaceMenu.rankOrder);
            for (int i = 0; i < RaceMenu.unlocked.length; i++) {
                out.writeBoolean(RaceMenu.unlocked[i]);
            }
            saveRecord("sav", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // The end of a cup writes the progress at once
    public static void commitProgress() {
        save();
    }

    public static void saveStats(int points, long slot0, long slot1, long slot2) {
        // Points, then the three slots, the order loadSettings reads from "stats".
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(points);
            out.writeLong(slot0);
            out.writeLong(slot1);
            out.writeLong(slot2);
            saveRecord("stats", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Loading a race stops the menu music; the race music starts after the countdown
    public static void prepareRace() {
        app.model.SoundPlayer.instance().stop();
    }

    public static void setRaceActive(boolean active) {
        RaceController.levelReady = active;
    }

    // Reads a resource pack ahead of its use
    public static void loadPack(String name) {
        app.model.Assets.instance().loadBytes(name);
    }

    public static void saveRecord(String name, ByteArrayOutputStream bytes) {
        writeRecord(name, bytes.toByteArray());
    }

    // Each record store holds one record
    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // A new store's first record gets id 1 under RMS, so later writes overwrite record 1
            // in place.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DataInputStream openRecord(String name) {
        try {
            // With create set to false, opening a store never written throws, and the catch falls
            // back to a jar resource of the same name; an existing but empty store gives null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            // A record never written may have a default shipped with the game (ghost0)
            InputStream in = GameMIDlet.class.getResourceAsStream("/" + name);
            return in == null ? null : new DataInputStream(in);
        }
    }

    // u16 length and UTF-8 bytes; the empty string is the literal ""
    public static String readUtf(InputStream in) throws IOException {
        // Big-endian 16-bit length: bytes 00 03 'B' 'O' 'B' give "BOB".
        int length = (in.read() & 0xff) << 8 | in.read() & 0xff;
        if (length == 0) {
            return "";
        }
        byte[] data = new byte[length];
        int read = 0;
        // read may return fewer bytes than asked, so it loops until the whole length is in; the
        // stream ending first throws.
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("short string");
            }
            read += n;
        }
        return new String(data, "UTF-8");
    }

    /**
     * The format readUtf reads: "BOB" gives 00 03 42 4F 42.
     */
    public static byte[] encodeBytes(String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        byte[] out = new byte[data.length + 2];
        out[0] = (byte) (data.length >> 8);
        out[1] = (byte) data.length;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    public static String toHex(byte[] data) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The high nibble comes first; & 15 masks off sign bits, so (byte) 0xA5, which is -91,
            // gives -91 >> 4 = -6, & 15 = 10 → 'a', then 5 → "a5".
            hex.append("0123456789abcdef".charAt(data[i] >> 4 & 15)).append("0123456789abcdef".charAt(data[i] & 15));
        }
        return hex.toString();
    }

    // Percent-encodes all but letters and digits; spaces become '+' when plus is set
    public static String encodeUrl(String text, boolean plus) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                out.append(c);
            } else if (c == ' ' && plus) {
                out.append('+');
            } else {
                // Only the low eight bits of the char are encoded, as two upper-case hex digits:
                // "a b!" gives "a+b%21" with plus set and "a%20b%21" without.
                out.append('%').append(toHex(new byte[] {(byte) c}).toUpperCase());
            }
        }
        return out.toString();
    }
}
