/*
 * Stand-in for the vendor's chat servers (route, chat, attachment and offline-file servers), for
 * local runs and tests (not the real service). This file: the whole replacement as tests and the
 * start program use it, and the route server (UDP 127.0.0.1:9000), which hands out the table of
 * the other three, or state 4 ("service over") while the service has not been marked active.
 *
 * The service side is a person at the server: main() sends each line typed on standard input to
 * the visitor as a chat from the service account and prints what the visitor sends. main() also
 * runs the web replacement (stub.web.WebApiServer), where visitors register.
 */
package stub.chat;

import stub.chat.Frames.In;
import stub.chat.Frames.Out;
import stub.web.WebApiServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ChatServers {
    public static final String HOST = "127.0.0.1";
    public static final int ROUTE_PORT = 9000, CHAT_PORT = 9001, ATTACH_PORT = 9002, OFFLINE_FILE_PORT = 9003;
    /** Bytes of one AMR-NB frame (20 ms), header byte included, by frame type. */
    private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    /** One message between a visitor and the service; kind is text, picture, voice or file. */
    public record Message(long sid, long time, long from, long to, String kind, String content, long fileId,
            long size, String name) {
    }

    /** What a visitor's location notice carried. */
    public record Location(long visitorId, String ip, String longitude, String latitude, String detail,
            String province, String city) {
    }

    private final long serviceId;
    private final Map<Long, String> visitorPasswords;
    private volatile boolean serviceActive;
    /** Ids of the files the service sends; they rise across instances so a client never mixes two up. */
    private static long lastFileId = System.currentTimeMillis() / 1000;
    private Path dir;
    private DatagramSocket route;
    private ChatServer chat;
    private FileServer attachments, offlineFiles;

    /**
     * serviceId: the service account (vchat_user_id) visitors chat with; visitorPasswords: the visitors
     * the web replacement registered (id -> password), the only logins the chat servers accept.
     */
    public ChatServers(long serviceId, Map<Long, String> visitorPasswords) {
        this.serviceId = serviceId;
        this.visitorPasswords = visitorPasswords;
    }

    public synchronized void start() throws IOException {
        if (chat != null) {
            throw new IllegalStateException("already started");
        }
        try {
            dir = Files.createTempDirectory("chat-servers");
            chat = new ChatServer(serviceId, visitorPasswords, CHAT_PORT);
            attachments = new FileServer(true, ATTACH_PORT, chat, dir.resolve("attachments"));
            offlineFiles = new FileServer(false, OFFLINE_FILE_PORT, chat, dir.resolve("offline-files"));
            route = new DatagramSocket(new InetSocketAddress(HOST, ROUTE_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
        for (Runnable r : new Runnable[] {this::serveRoute, chat, attachments, offlineFiles}) {
            Thread t = new Thread(r, "chat servers");
            t.setDaemon(true);
            t.start();
        }
    }

    public synchronized void stop() {
        if (route != null) {
            route.close();
        }
        if (chat != null) {
            chat.close();
        }
        if (attachments != null) {
            attachments.close();
        }
        if (offlineFiles != null) {
            offlineFiles.close();
        }
        if (dir != null) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        route = null;
        chat = null;
        attachments = offlineFiles = null;
        dir = null;
    }

    /** Whether the service is paid up; until a test marks it, the route server says "service over". */
    public void setServiceActive(boolean active) {
        serviceActive = active;
    }

    /** Holds the answers to logins until released, as a slow network would. */
    public void holdLogins(boolean held) {
        chat.loginsHeld = held;
    }

    /** To the visitor who came last (logged in, asked the route, or wrote). */
    public Message serviceSendText(String text) {
        return serviceSendText(visitor(), text);
    }

    public Message serviceSendText(long visitorId, String text) {
        return chat.send(visitorId, "text", text, 0, 0, "");
    }

    public Message serviceSendPicture(File picture) throws IOException {
        return serviceSendPicture(visitor(), picture);
    }

    public Message serviceSendPicture(long visitorId, File picture) throws IOException {
        long id = nextFileId();
        attachments.put(serviceId, id, picture);
        return chat.send(visitorId, "picture", "[\\INSPICID:" + id + "]", id, picture.length(), serviceId + "_" + id);
    }

    /** voice: an AMR-NB recording, as the app records and plays them. */
    public Message serviceSendVoice(File voice) throws IOException {
        return serviceSendVoice(visitor(), voice);
    }

    public Message serviceSendVoice(long visitorId, File voice) throws IOException {
        int seconds = amrSeconds(voice);
        long id = nextFileId();
        attachments.put(serviceId, id, voice);
        return chat.send(visitorId, "voice", "[\\INSAUDIOID:" + id + "][" + seconds + "][1]", id, voice.length(),
                serviceId + "_" + id);
    }

    public Message serviceSendFile(File file) throws IOException {
        return serviceSendFile(visitor(), file);
    }

    public Message serviceSendFile(long visitorId, File file) throws IOException {
        long id = nextFileId();
        offlineFiles.put(serviceId, id, file);
        return chat.send(visitorId, "file", "[\\INSFILEID:" + id + "]", id, file.length(), file.getName());
    }

    /** The service's file has expired: the offline-file server no longer has it. */
    public void expireFile(Message m) {
        offlineFiles.remove(m.from(), m.fileId());
    }

    /** Downloads from the offline-file server go at this many bytes a second (0: no limit), as over a slow link. */
    public void setFileDownloadSpeed(int bytesPerSecond) {
        offlineFiles.downloadSpeed = bytesPerSecond;
    }

    /** What visitors sent the service, oldest first. */
    public List<Message> visitorMessages() {
        return List.copyOf(chat.fromVisitors);
    }

    /** The stored upload of a visitor's picture, voice or file, once all of it arrived; else null. */
    public File uploadedFile(Message m) {
        return (m.kind().equals("file") ? offlineFiles : attachments).get(m.from(), m.fileId());
    }

    public boolean isVisitorOnline(long visitorId) {
        return chat.isOnline(visitorId);
    }

    /** When the visitor's session last sent a datagram (ms since the epoch), or -1 without a session. */
    public long lastHeardFrom(long visitorId) {
        return chat.lastHeard(visitorId);
    }

    /** Forgets the visitor's session: its next datagram is told the session does not exist. */
    public void dropSession(long visitorId) {
        chat.drop(visitorId);
    }

    public Location lastLocation() {
        return chat.lastLocation;
    }

    public String lastTyping() {
        return chat.lastTyping;
    }

    private long visitor() {
        if (chat.lastVisitor < 0) {
            throw new IllegalStateException("no visitor has come yet");
        }
        return chat.lastVisitor;
    }

    private static synchronized long nextFileId() {
        return ++lastFileId;
    }

    /** The length of an AMR-NB recording in seconds, at least 1. */
    static int amrSeconds(File voice) throws IOException {
        byte[] d = Files.readAllBytes(voice.toPath());
        byte[] magic = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
        if (!Arrays.equals(Arrays.copyOf(d, Math.min(d.length, magic.length)), magic)) {
            throw new IllegalArgumentException(voice + " is no AMR-NB recording");
        }
        int frames = 0;
        for (int p = magic.length; p < d.length; frames++) {
            p += AMR_FRAME[d[p] >> 3 & 0x0F];
        }
        return Math.max(1, (frames * 20 + 500) / 1000);
    }

    private void serveRoute() {
        byte[] buf = new byte[2048];
        while (!route.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                route.receive(p);
                if (p.getLength() < 276 || new In(buf, 2).u16() != 222) {
                    continue;
                }
                long visitor = chat.visitorOf(new In(buf, 16).chars(260));
                if (visitor >= 0) {
                    chat.lastVisitor = visitor;
                }
                // the short form carries only a state, at offset 8
                byte[] reply = serviceActive ? serverTable() : new Out().u16(0).u16(223).u32(0).u16(4).frame();
                route.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!route.isClosed()) {
                    System.err.println("route server: " + e);
                }
            }
        }
    }

    /** 13 entries of address + port (chat at 0, offline files at 2, attachments at 9), then the service mode. */
    private static byte[] serverTable() {
        long[][] entries = new long[13][2];
        long localhost = 0x7F000001L;
        entries[0] = new long[] {localhost, CHAT_PORT};
        entries[2] = new long[] {localhost, OFFLINE_FILE_PORT};
        entries[9] = new long[] {localhost, ATTACH_PORT};
        Out o = new Out().u16(0).u16(223).u32(0).u32(entries.length);
        for (long[] e : entries) {
            o.u32(e[0]).u16(e[1]);
        }
        return o.u32(0).u32(1).u32(0).u32(0).frame(); // mode 1: web mail, no person or organisation
    }

    /** args: [service account id]; without it, the vchatUserId of stubs/web-data.json, else 1000. */
    public static void main(String[] args) throws IOException, InterruptedException {
        long serviceId = 1000;
        Path data = Path.of("stubs/web-data.json");
        if (args.length > 0) {
            serviceId = Long.parseLong(args[0]);
        } else if (Files.exists(data)) {
            Matcher m = Pattern.compile("\"vchatUserId\"\\s*:\\s*\"?(\\d+)").matcher(Files.readString(data));
            if (m.find()) {
                serviceId = Long.parseLong(m.group(1));
            }
        }
        WebApiServer web = new WebApiServer();
        web.start();
        ChatServers servers = new ChatServers(serviceId, web.visitorPasswords());
        servers.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            servers.stop();
            web.stop();
        }));
        System.out.println("chat servers for service account " + serviceId + ": route udp " + HOST + ":" + ROUTE_PORT
                + ", chat udp " + CHAT_PORT + ", attachments tcp " + ATTACH_PORT + ", offline files tcp "
                + OFFLINE_FILE_PORT);
        System.out.println("a line typed here goes to the visitor; /picture, /voice or /file <path> sends a file");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                if (line.startsWith("/picture ")) {
                    servers.serviceSendPicture(new File(line.substring(9).trim()));
                } else if (line.startsWith("/voice ")) {
                    servers.serviceSendVoice(new File(line.substring(7).trim()));
                } else if (line.startsWith("/file ")) {
                    servers.serviceSendFile(new File(line.substring(6).trim()));
                } else if (!line.isEmpty()) {
                    servers.serviceSendText(line);
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("not sent: " + e.getMessage());
            }
        }
        Thread.sleep(Long.MAX_VALUE); // standard input closed: go on serving
    }
}
