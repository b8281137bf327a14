// Stand-in for the Playw online service (aliases, high-score tables, score upload); not the real server.
//
// Speaks the protocol the game's SyncTask uses: POST /pg/mi, body 5 5 5, int n, command, 0,
// 35-byte zedid, payload; reply 5 5 5, int len, status byte + data. Everything it answers is
// computed from what it was sent (and, with --data, from what earlier runs were sent).
//
// Run:   java stubs/PlaywServer.java [--port 8765] [--data FILE] [--refuse N]
// Tests: PlaywServer s = PlaywServer.start(0, null, 0); ... s.port() ... s.stop();
// At run time: GET /admin/refuse?n=N (0 = off) makes every /pg/mi request answer status N.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.*;

public class PlaywServer {
    static final int DEFAULT_PORT = 8765;
    static final int MAX_BODY = 64 * 1024;
    static final int CMD_REGISTER = 1, CMD_ASK_ALIAS = 3, CMD_SCORES = 74;
    static final int ERR_FRAMING = 1, ERR_REQUEST = 2, ERR_REFUSED = 3;
    static final int MAX_ROWS = 10;

    record Request(int command, String zedid, byte[] payload) {}
    record Reply(int status, byte[] data) {}
    record Score(String zedid, int total, int level, long millis) {}
    record Row(String zedid, String tag, int points, int extra) {}

    private final HttpServer server;
    private final File dataFile;
    private final Map<String, String> aliasById = new HashMap<>();
    private final Map<String, String> offerById = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();
    private volatile int refuse;

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT, refuse = 0;
        File data = null;
        for (int i = 0; i < args.length; i += 2) {
            if (!List.of("--port", "--data", "--refuse").contains(args[i]) || i + 1 >= args.length) {
                throw new IllegalArgumentException("bad option " + args[i] + "; usage: [--port 8765] [--data FILE] [--refuse N]");
            }
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = new File(args[i + 1]);
                default -> refuse = Integer.parseInt(args[i + 1]);
            }
        }
        start(port, data, refuse);
    }

    /** Starts a server on the loopback address; port 0 picks a free port. dataFile null = memory only. */
    public static PlaywServer start(int port, File dataFile, int refuse) throws IOException {
        checkRefuse(refuse);
        PlaywServer s = new PlaywServer(port, dataFile);
        s.refuse = refuse;
        s.server.start();
        System.out.println("stand-in listening on "
                + s.server.getAddress().getAddress().getHostAddress() + ":" + s.port());
        return s;
    }

    private PlaywServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        if (dataFile != null && dataFile.exists()) load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    /** Sets the status every /pg/mi request is answered with (1..7), or 0 for normal service. */
    public void setRefuse(int n) {
        checkRefuse(n);
        refuse = n;
    }

    private static void checkRefuse(int n) {
        if (n < 0 || n > 7) throw new IllegalArgumentException("refuse must be 0..7, was " + n);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/pg/mi") && ex.getRequestMethod().equals("POST")) {
                handleGame(ex);
            } else if (path.equals("/pg/mi")) {
                sendText(ex, 405, "POST only");
            } else if (path.equals("/admin/refuse")) {
                handleRefuse(ex);
            } else {
                System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
                sendText(ex, 404, "not found");
            }
        } catch (RuntimeException | IOException e) {
            System.out.println("error: " + e);
            sendText(ex, 500, "error: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void handleGame(HttpExchange ex) throws IOException {
        Request req = parse(ex.getRequestBody().readNBytes(MAX_BODY + 1));
        int refused = refuse;
        Reply reply = refused != 0 ? refusal(refused, req)
                : req == null ? error(ERR_FRAMING)
                : answer(req);
        byte[] body = new byte[7 + 1 + reply.data().length];
        body[0] = body[1] = body[2] = 5;
        writeInt(body, 3, 1 + reply.data().length);
        body[7] = (byte) reply.status();
        System.arraycopy(reply.data(), 0, body, 8, reply.data().length);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        System.out.println(req == null ? "cmd=? zedid=? (bad framing) status=" + reply.status()
                : "cmd=" + req.command() + " zedid=" + req.zedid() + " status=" + reply.status()
                  + (refused != 0 ? " (refusing)" : ""));
    }

    private void handleRefuse(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        try {
            if (query == null || !query.startsWith("n=")) throw new IllegalArgumentException("need ?n=N");
            setRefuse(Integer.parseInt(query.substring(2)));
        } catch (IllegalArgumentException e) {
            sendText(ex, 400, e.getMessage());
            return;
        }
        System.out.println("refuse set to " + refuse);
        sendText(ex, 200, "ok");
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Returns null if the framing is wrong. */
    static Request parse(byte[] body) {
        if (body.length < 7 + 37 || body[0] != 5 || body[1] != 5 || body[2] != 5) return null;
        int n = ((body[3] & 0xFF) << 24) | ((body[4] & 0xFF) << 16) | ((body[5] & 0xFF) << 8) | (body[6] & 0xFF);
        if (n != body.length - 7 || body[8] != 0) return null;
        for (int i = 9; i < 9 + 35; i++) {
            if (body[i] < 0x20 || body[i] > 0x7E) return null; // zedid must be 35 printable ASCII bytes
        }
        String zedid = new String(body, 9, 35, StandardCharsets.US_ASCII);
        byte[] payload = new byte[body.length - 44];
        System.arraycopy(body, 44, payload, 0, payload.length);
        return new Request(body[7] & 0xFF, zedid, payload);
    }

    // ---- the service ----

    synchronized Reply answer(Request req) {
        byte[] p = req.payload();
        return switch (req.command()) {
            case CMD_ASK_ALIAS -> p.length == 0 ? askAlias(req.zedid()) : error(ERR_REQUEST);
            case CMD_REGISTER -> register(req.zedid(), new String(p, StandardCharsets.ISO_8859_1));
            case CMD_SCORES -> p.length == 0 ? error(ERR_REQUEST)
                    : p[0] == 2 ? tableRequest(req.zedid(), p)
                    : p[0] == 1 ? uploadScore(req.zedid(), p)
                    : error(ERR_REQUEST);
            default -> error(ERR_REQUEST);
        };
    }

    private Reply askAlias(String id) {
        String alias = aliasById.get(id);
        if (alias != null) return new Reply(4, string(alias));
        if (offerById.remove(id) != null) return new Reply(0, new byte[0]); // accepted: client registers it next
        String offer = suggest("BOWLER");
        offerById.put(id, offer);
        return new Reply(3, string(offer));
    }

    private Reply register(String id, String requested) {
        String alias = requested.toUpperCase(Locale.ROOT);
        if (!alias.matches("[A-Z0-9_]{1,12}")) return error(ERR_REQUEST);
        if (!alias.equals(aliasById.get(id)) && !isFree(alias) && !alias.equals(offerById.get(id))) {
            return new Reply(3, string(suggest(alias)));
        }
        persist("A " + id + " " + alias);
        aliasById.put(id, alias);
        offerById.remove(id);
        return new Reply(0, new byte[0]);
    }

    private Reply tableRequest(String id, byte[] p) {
        if (p.length != 3 || (p[1] != 1 && p[1] != 2) || p[2] != 5) return error(ERR_REQUEST);
        return new Reply(0, table(p[1], id));
    }

    private Reply uploadScore(String id, byte[] p) {
        int total, level;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(p));
            in.skipNBytes(1 + 1 + 1 + 8 + 4 + 4);    // 1, clientType, localeId, clientId, version, build
            in.skipNBytes(in.readUnsignedByte());     // deviceInfo
            if (in.readByte() != 0) return error(ERR_REQUEST);
            total = in.readInt();
            level = in.readInt();
            if (in.readByte() != 5 || in.available() != 0) return error(ERR_REQUEST);
        } catch (IOException e) {
            return error(ERR_REQUEST);                // payload too short
        }
        if (total < 0 || level < 1 || level > 3) return error(ERR_REQUEST);
        if (!aliasById.containsKey(id)) return new Reply(7, new byte[0]);
        long now = System.currentTimeMillis();
        persist("S " + id + " " + total + " " + level + " " + now);
        scores.add(new Score(id, total, level, now));
        return new Reply(0, table(1, id));
    }

    private synchronized Reply refusal(int status, Request req) {
        String alias = req == null ? null : aliasById.get(req.zedid());
        return switch (status) {
            case 6 -> error(ERR_REFUSED);
            case 3 -> new Reply(3, string(suggest("BOWLER")));
            case 4 -> new Reply(4, string(alias != null ? alias : suggest("BOWLER")));
            default -> new Reply(status, new byte[0]);
        };
    }

    private static Reply error(int code) { return new Reply(6, new byte[] {(byte) code}); }

    private boolean isFree(String alias) {
        return !aliasById.containsValue(alias) && !offerById.containsValue(alias);
    }

    /** base (without trailing digits) + the lowest number giving a free alias, at most 12 characters. */
    private String suggest(String wanted) {
        String base = wanted.replaceAll("[0-9]+$", "");
        for (int i = 1; ; i++) {
            String number = Integer.toString(i);
            String candidate = base.substring(0, Math.min(base.length(), 12 - number.length())) + number;
            if (isFree(candidate)) return candidate;
        }
    }

    /** Table 1: every score, best first. Table 2: per player, the sum of totals and number of games. */
    private byte[] table(int which, String callerId) {
        List<Row> rows = new ArrayList<>();
        if (which == 1) {
            for (Score s : scores) rows.add(new Row(s.zedid(), "L" + s.level() + " ", s.total(), s.level()));
        } else {
            Map<String, int[]> sumAndCount = new LinkedHashMap<>();
            for (Score s : scores) {
                int[] acc = sumAndCount.computeIfAbsent(s.zedid(), k -> new int[2]);
                acc[0] += s.total();
                acc[1]++;
            }
            sumAndCount.forEach((id, acc) -> rows.add(new Row(id, "   ", acc[0], acc[1])));
        }
        rows.sort(Comparator.comparingInt(Row::points).reversed()); // stable: ties keep earlier first
        int rank = 0;
        for (int i = 0; i < rows.size() && rank == 0; i++) {
            if (rows.get(i).zedid().equals(callerId)) rank = i + 1;
        }
        List<Row> shown = new ArrayList<>(rows.subList(0, Math.min(MAX_ROWS, rows.size())));
        if (rank > MAX_ROWS) shown.set(MAX_ROWS - 1, rows.get(rank - 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(shown.size());
            if (!shown.isEmpty()) {
                out.writeInt(rank);
                for (Row r : shown) {
                    out.write(string(aliasById.getOrDefault(r.zedid(), "?")));
                    out.write(r.tag().getBytes(StandardCharsets.US_ASCII));
                    out.writeInt(r.points());
                    out.writeInt(r.extra());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The client's readString format: one length byte, then the bytes. */
    private static byte[] string(String s) {
        byte[] text = s.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[1 + text.length];
        out[0] = (byte) text.length;
        System.arraycopy(text, 0, out, 1, text.length);
        return out;
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
    }

    // ---- the data file: "A zedid alias" and "S zedid total level millis", one record a line ----

    private void persist(String line) {
        if (dataFile == null) return;
        try {
            Files.writeString(dataFile.toPath(), line + "\n", StandardCharsets.US_ASCII,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load() throws IOException {
        int lineNo = 0;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.US_ASCII)) {
            lineNo++;
            if (line.isEmpty()) continue;
            String[] f = line.startsWith("A ") ? splitTail(line, 1) : line.startsWith("S ") ? splitTail(line, 3) : null;
            if (f == null || f[0].length() != 35) throw new IOException(dataFile + ":" + lineNo + ": bad record: " + line);
            try {
                if (f.length == 2) aliasById.put(f[0], f[1]);
                else scores.add(new Score(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Long.parseLong(f[3])));
            } catch (NumberFormatException e) {
                throw new IOException(dataFile + ":" + lineNo + ": bad number: " + line);
            }
        }
        System.out.println("loaded " + aliasById.size() + " aliases and " + scores.size() + " scores from " + dataFile);
    }

    /** Splits "X zedid f1 .. fk" into {zedid, f1, .., fk}; the zedid itself may contain spaces. */
    private static String[] splitTail(String line, int k) {
        String rest = line.substring(2);
        String[] out = new String[k + 1];
        for (int i = k; i >= 1; i--) {
            int space = rest.lastIndexOf(' ');
            if (space < 0) return null;
            out[i] = rest.substring(space + 1);
            rest = rest.substring(0, space);
        }
        out[0] = rest;
        return out;
    }
}
