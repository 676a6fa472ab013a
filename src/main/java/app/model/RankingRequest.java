package app.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import zm.GameMIDlet;

/**
 * One request to the ranking server, run on its own thread, plus the play statistics kept in
 * RMS and sent with every progress upload.
 *
 * Request body: one byte request type, then the bytes written to out. Reply body: one byte code,
 * then the payload, which is left in in. A failed request (no server, HTTP status other than
 * 200, empty reply, any exception) leaves code at -1 and in empty.
 */
public final class RankingRequest implements Runnable {

    // Record store holding the statistics: long play time, int races, int new games.
    private static final String STATS_RECORD = "st";

    // Stored totals, loaded by begin() and written by writeTo().
    public static long playTime;
    public static int raceCount;
    public static int gameCount;

    public int type;
    public ByteArrayOutputStream out;
    public int code;
    public ByteArrayInputStream in;
    // The opened HttpConnection; closeRequest closes it.
    public Object conn;

    public RankingRequest(int type, ByteArrayOutputStream out) {
        this.type = type;
        this.out = out;
        // Starts as failed, so a read before run() finishes sees code -1 and an empty in.
        this.code = -1;
        this.in = new ByteArrayInputStream(new byte[0]);
    }

    public void run() {
        byte[] reply = null;
        HttpConnection http = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            byte[] body = out != null ? out.toByteArray() : new byte[0];
            byte[] data = new byte[body.length + 1];
            // Only the low 8 bits of type are sent.
            data[0] = (byte)type;
            for (int i = 0; i < body.length; i++) {
                data[i + 1] = body[i];
            }

            // The third argument asks for timeout exceptions. Any that are thrown end in the catch
            // as a failed request.
            http = (HttpConnection)Connector.open(GameMIDlet.serverUrl, Connector.READ_WRITE, true);
            // Set before any I/O, so a close through conn reaches the request in progress.
            conn = http;
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            // The length counts the leading type byte.
            http.setRequestProperty("Content-Length", String.valueOf(data.length));
            os = http.openOutputStream();
            os.write(data);
            os.flush();
            os.close();
            // Nulled after a normal close so the cleanup below does not close it again.
            os = null;

            // Any status but 200 leaves reply null and the request failed.
            if (http.getResponseCode() == HttpConnection.HTTP_OK) {
                is = http.openInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[512];
                // Reads until end of stream, buffering the whole reply in memory.
                int n = is.read(chunk);
                while (n >= 0) {
                    buffer.write(chunk, 0, n);
                    n = is.read(chunk);
                }
                reply = buffer.toByteArray();
            }
        } catch (Throwable e) {
            // No server, refused or broken connection, bad URL, security refusal: all end as a
            // failed request below.
            System.out.println("Online: no answer from " + GameMIDlet.serverUrl + ": " + e);
            reply = null;
        }

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (reply != null && reply.length > 0) {
            in = new ByteArrayInputStream(reply, 1, reply.length - 1);
            // Masked to 0..255, so a reply never reads as the failure code -1.
            code = reply[0] & 0xFF;
        } else {
            in = new ByteArrayInputStream(new byte[0]);
            code = -1;
        }
    }

    /**
     * Adds the given amounts to the stored totals and saves them. The last argument is not
     * stored.
     */
    public static synchronized void write(long addTime, int addRaces, int addGames, int unused) {
        // Reloads from the store first, so totals changed in memory and not saved are replaced.
        begin();
        playTime += addTime;
        raceCount += addRaces;
        gameCount += addGames;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeLong(playTime);
            data.writeInt(raceCount);
            data.writeInt(gameCount);
            // A failed save is only logged, and the totals in memory keep the additions.
            GameMIDlet.saveRecord(STATS_RECORD, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored totals; a missing or damaged record gives zeros.
     */
    public static synchronized void begin() {
        // Zeroed first so a missing record gives zeros.
        playTime = 0L;
        raceCount = 0;
        gameCount = 0;
        DataInputStream data = GameMIDlet.openRecord(STATS_RECORD);
        if (data == null) {
            return;
        }

        try {
            // Read into locals so a short record leaves all three at zero, never part-filled.
            long time = data.readLong();
            int races = data.readInt();
            int games = data.readInt();
            playTime = time;
            raceCount = races;
            gameCount = games;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload layout: long play time, int races, int new games.
     */
    public static synchronized void writeTo(DataOutputStream dataOutputStream) throws IOException {
        // The same layout as the stored record.
        dataOutputStream.writeLong(playTime);
        dataOutputStream.writeInt(raceCount);
        dataOutputStream.writeInt(gameCount);
    }
}
