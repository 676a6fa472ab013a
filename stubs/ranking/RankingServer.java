/*
 * Stand-in for the game's online ranking server, written for local play and tests.
 *
 * Usage: java RankingServer PORT
 * Binds 127.0.0.1:PORT only and keeps all state in memory (lost on exit). Every request is an
 * HTTP POST whose body is one byte request type followed by the request data; every answer is
 * HTTP 200 with one byte code (0 = success) followed by the payload the game reads. Strings on
 * the wire are an unsigned 16-bit big-endian length followed by that many UTF-8 bytes.
 *
 *   3  is the player registered?   ()                         -> 0
 *   2  register a code             (raw code bytes)           -> 0 | 2 | 3 str suggestion | 1
 *   0  progress upload             (see upload())             -> 0 rankings | 5
 *   4  ghost upload                (110, long time, short n, n shorts) -> 0 summary
 *   5  check for ghosts            (111)                      -> 0 summary
 *   6  download ghost 1 or 2       (112 | 113)                -> 0 ghost
 *   other                                                     -> 6 error byte
 * Error bytes sent with code 6: 1 empty request, 3 malformed request, 4 unknown request type.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingServer implements HttpHandler {

    static final int MAX_PLAYERS = 1000;
    static final int MAX_ROWS = 10;

    static final class Player {
        String name;          // the code as registered; also the displayed name
        String key;           // upper-case code, the lookup key
        int progress;
        long playTime;
        int races;
        int games;
        int points;
        long[] cupTime = new long[3];
        Ghost ghost;
    }

    static final class Ghost {
        String name;
        long time;
        short[] path;
        long order;
    }

    final Map<String, Player> players = new LinkedHashMap<String, Player>();
    final Ghost[] anonymous = new Ghost[1];  // ghost uploaded before any player was seen
    String lastKey;                          // last code seen; ghost uploads carry none
    long ghostOrder;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java RankingServer PORT");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", new RankingServer());
        server.setExecutor(null);
        server.start();
        System.out.println("RankingServer on http://127.0.0.1:"
                + server.getAddress().getPort() + "/rank");
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = readBody(ex.getRequestBody());
            byte[] reply;
            if (body.length == 0) {
                reply = new byte[] {6, 1};
            } else {
                reply = answer(body);
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, reply.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        } finally {
            ex.close();
        }
    }

    static byte[] readBody(InputStream is) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = is.read(chunk)) >= 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    synchronized byte[] answer(byte[] body) throws IOException {
        int type = body[0] & 0xFF;
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(body, 1, body.length - 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            switch (type) {
                case 3:
                    out.writeByte(0);
                    break;
                case 2:
                    register(new String(body, 1, body.length - 1, StandardCharsets.ISO_8859_1), out);
                    break;
                case 0:
                    upload(in, out);
                    break;
                case 4:
                    ghostUpload(in, out);
                    break;
                case 5:
                    if (in.readUnsignedByte() != 111) {
                        return new byte[] {6, 3};
                    }
                    out.writeByte(0);
                    writeSummary(out);
                    break;
                case 6:
                    int which = in.readUnsignedByte();
                    if (which != 112 && which != 113) {
                        return new byte[] {6, 3};
                    }
                    out.writeByte(0);
                    writeGhost(out, which == 112 ? bestGhost() : secondGhost(), which == 113);
                    break;
                default:
                    return new byte[] {6, 4};
            }
        } catch (EOFException e) {
            return new byte[] {6, 3};
        }
        out.flush();
        return bytes.toByteArray();
    }

    void register(String code, DataOutputStream out) throws IOException {
        if (!validCode(code)) {
            out.writeByte(2);
            return;
        }
        String key = code.toUpperCase();
        if (players.containsKey(key)) {
            String suggestion = null;
            for (int i = 1; i < 1000 && suggestion == null; i++) {
                String digits = String.valueOf(i);
                String base = key.length() + digits.length() > 12
                        ? key.substring(0, 12 - digits.length()) : key;
                if (!players.containsKey(base + digits)) {
                    suggestion = base + digits;
                }
            }
            if (suggestion == null) {
                out.writeByte(1);
                return;
            }
            out.writeByte(3);
            writeString(out, suggestion);
            return;
        }
        if (players.size() >= MAX_PLAYERS) {
            out.writeByte(1);
            return;
        }
        Player p = new Player();
        p.name = code;
        p.key = key;
        players.put(key, p);
        lastKey = key;
        out.writeByte(0);
    }

    static boolean validCode(String code) {
        if (code.length() < 3 || code.length() > 12) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    // Layout: byte progress, long play time, int races, int new games, byte 5, string code,
    // int points, long cup time 1, long cup time 2, long cup time 3.
    void upload(DataInputStream in, DataOutputStream out) throws IOException {
        int progress = in.readUnsignedByte();
        long playTime = in.readLong();
        int races = in.readInt();
        int games = in.readInt();
        if (in.readUnsignedByte() != 5) {
            out.writeByte(6);
            out.writeByte(3);
            return;
        }
        String code = readString(in);
        int points = in.readInt();
        long[] cup = new long[3];
        for (int i = 0; i < 3; i++) {
            cup[i] = in.readLong();
        }
        Player p = players.get(code.toUpperCase());
        if (p == null) {
            out.writeByte(5);
            return;
        }
        lastKey = p.key;
        // Play statistics are the device's running totals; points keep the best game; cup times
        // arrive as amounts not yet sent (zero otherwise) and are added up.
        p.progress = Math.max(p.progress, progress);
        p.playTime = Math.max(p.playTime, playTime);
        p.races = Math.max(p.races, races);
        p.games = Math.max(p.games, games);
        p.points = Math.max(p.points, points);
        for (int i = 0; i < 3; i++) {
            if (cup[i] > 0) {
                p.cupTime[i] += cup[i];
            }
        }
        out.writeByte(0);
        for (int group = 0; group < 5; group++) {
            writeGroup(out, group, p);
        }
    }

    static long value(Player p, int group) {
        switch (group) {
            case 0: return p.points;
            case 4: return p.playTime;
            default: return p.cupTime[group - 1];
        }
    }

    // Group: byte count, int the player's rank, then count rows of (string name, 3 bytes tag,
    // long value). Highest value first; when the player is beyond the top rows the last row sent
    // is the player's.
    void writeGroup(DataOutputStream out, final int group, Player me) throws IOException {
        List<Player> list = new ArrayList<Player>(players.values());
        Collections.sort(list, new Comparator<Player>() {
            public int compare(Player a, Player b) {
                long va = value(a, group);
                long vb = value(b, group);
                return va > vb ? -1 : (va < vb ? 1 : 0);
            }
        });
        int rank = list.indexOf(me) + 1;
        int count = Math.min(MAX_ROWS, list.size());
        out.writeByte(count);
        out.writeInt(rank);
        for (int i = 0; i < count; i++) {
            Player p = (i == count - 1 && rank > count) ? me : list.get(i);
            writeString(out, p.name);
            byte[] tag = p.key.substring(0, 3).getBytes(StandardCharsets.ISO_8859_1);
            out.write(tag);
            out.writeLong(value(p, group));
        }
    }

    // Layout: byte 110, long time, short n, n shorts.
    void ghostUpload(DataInputStream in, DataOutputStream out) throws IOException {
        int mark = in.readUnsignedByte();
        long time = in.readLong();
        int n = in.readShort();
        if (mark != 110 || time <= 0 || n < 0) {
            out.writeByte(6);
            out.writeByte(3);
            return;
        }
        short[] path = new short[n];
        for (int i = 0; i < n; i++) {
            path[i] = in.readShort();
        }
        Player p = lastKey == null ? null : players.get(lastKey);
        Ghost old = p != null ? p.ghost : anonymous[0];
        if (old == null || time < old.time) {
            Ghost g = new Ghost();
            g.name = p != null ? p.name : "GHOST";
            g.time = time;
            g.path = path;
            g.order = ghostOrder++;
            if (p != null) {
                p.ghost = g;
            } else {
                anonymous[0] = g;
            }
        }
        out.writeByte(0);
        writeSummary(out);
    }

    List<Ghost> ghostsByTime() {
        List<Ghost> list = new ArrayList<Ghost>();
        for (Player p : players.values()) {
            if (p.ghost != null) {
                list.add(p.ghost);
            }
        }
        if (anonymous[0] != null) {
            list.add(anonymous[0]);
        }
        Collections.sort(list, new Comparator<Ghost>() {
            public int compare(Ghost a, Ghost b) {
                if (a.time != b.time) {
                    return a.time < b.time ? -1 : 1;
                }
                return a.order < b.order ? -1 : (a.order > b.order ? 1 : 0);
            }
        });
        return list;
    }

    Ghost bestGhost() {
        List<Ghost> list = ghostsByTime();
        return list.isEmpty() ? null : list.get(0);
    }

    Ghost secondGhost() {
        List<Ghost> list = ghostsByTime();
        return list.size() > 1 ? list.get(1) : null;
    }

    // Summary: string name, long version, string url, long size. The version is the best ghost's
    // time and the size the second ghost's time, so both drop whenever a better ghost arrives
    // (the game takes a nonzero value lower than the stored one as new); 0 means none.
    void writeSummary(DataOutputStream out) throws IOException {
        Ghost best = bestGhost();
        Ghost second = secondGhost();
        writeString(out, best != null ? best.name : "");
        out.writeLong(best != null ? best.time : 0L);
        writeString(out, second != null ? second.name : "");
        out.writeLong(second != null ? second.time : 0L);
    }

    // Ghost: string name (empty and nothing more when there is none), long time, byte mirrored
    // (set for the second ghost: the game keeps it in its own record, slot 2),
    // short n, n shorts.
    static void writeGhost(DataOutputStream out, Ghost g, boolean mirrored) throws IOException {
        if (g == null) {
            writeString(out, "");
            return;
        }
        writeString(out, g.name);
        out.writeLong(g.time);
        out.writeByte(mirrored ? 1 : 0);
        out.writeShort(g.path.length);
        for (int i = 0; i < g.path.length; i++) {
            out.writeShort(g.path[i]);
        }
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        int len = Math.min(b.length, 0xFFFF);
        out.writeShort(len);
        out.write(b, 0, len);
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
