/*
 * Stand-in for the vendor's chat servers (route, chat, attachment and offline-file servers), for
 * local runs and tests (not the real service). This file: the chat ("Q") server, UDP. It logs
 * visitors in, answers every datagram, relays chat between each visitor and the service account,
 * and hands the visitor what it missed through the message sync.
 */
package stub.chat;

import stub.chat.ChatServers.Location;
import stub.chat.ChatServers.Message;
import stub.chat.Frames.In;
import stub.chat.Frames.Out;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.chat.Frames.BEGIN;
import static stub.chat.Frames.END;
import static stub.chat.Frames.MORE;
import static stub.chat.Frames.header;

final class ChatServer implements Runnable {
    /** A session that has sent nothing for two heartbeat periods (295 s each) is gone. */
    private static final long SESSION_TIMEOUT_MS = 600_000;
    /** Client commands that come as packets (16-byte header, maybe in fragments). */
    private static final Set<Integer> PACKET_CMDS = Set.of(17, 213, 215, 252, 254, 276);
    /** Message types in the sync: a visitor chat, an offline file. */
    private static final int TYPE_CHAT = 28, TYPE_FILE = 4;

    private final long serviceId;
    private final DatagramSocket socket;
    private final SecureRandom random = new SecureRandom();
    /** Sids rise across instances and restarts: the high half is the first start time, the low half counts. */
    private static final AtomicLong lastSid = new AtomicLong(System.currentTimeMillis() / 1000 << 32);
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Long, List<Message>> conversations = new ConcurrentHashMap<>();
    /** The password the web replacement issued to each visitor; the chat and file servers check logins against it. */
    private final Map<Long, String> passwords;
    final List<Message> fromVisitors = new CopyOnWriteArrayList<>();
    volatile Location lastLocation;
    volatile String lastTyping;
    volatile long lastVisitor = -1;
    /** While set, logins wait for their answer, as over a slow network. */
    volatile boolean loginsHeld;

    private static final class Session {
        final long id, visitor, code;
        volatile InetSocketAddress address;
        volatile long lastSeen = System.currentTimeMillis();
        long pushSeq, lastClientSeq = -1, packetSid, packetTime;
        byte[] lastReply;
        final ByteArrayOutputStream packet = new ByteArrayOutputStream();

        Session(long id, long visitor, long code, InetSocketAddress address) {
            this.id = id;
            this.visitor = visitor;
            this.code = code;
            this.address = address;
        }

        boolean expired() {
            return System.currentTimeMillis() - lastSeen > SESSION_TIMEOUT_MS;
        }
    }

    ChatServer(long serviceId, Map<Long, String> passwords, int port) throws IOException {
        this.serviceId = serviceId;
        this.passwords = passwords;
        this.socket = new DatagramSocket(new InetSocketAddress(ChatServers.HOST, port));
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(Arrays.copyOf(p.getData(), p.getLength()), (InetSocketAddress) p.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("chat server: " + e);
                }
            } catch (RuntimeException e) {
                System.err.println("chat server: bad datagram: " + e);
            }
        }
    }

    private void handle(byte[] d, InetSocketAddress from) throws IOException {
        if (d.length < 12) {
            return;
        }
        In in = new In(d, 2);
        int cmd = in.u16();
        long wireSeq = in.u32(), sessionId = in.u32();
        if (cmd == 3) {
            login(d, from);
            return;
        }
        Session s = sessions.get(sessionId);
        if (s != null && s.expired()) {
            sessions.remove(sessionId);
            s = null;
        }
        if (s == null) {
            send(header(110, 0, sessionId).frame(), from);
            return;
        }
        s.lastSeen = System.currentTimeMillis();
        s.address = from;
        long seq = (wireSeq ^ s.code) & 0xFFFFFFFFL;
        if (cmd == 0) {
            return; // the client's ack of a push
        }
        if (cmd == 7) {
            send(header(7, seq, s.id).frame(), from);
            return;
        }
        synchronized (s) {
            if (seq == s.lastClientSeq) { // a resend: answer again, act once
                send(s.lastReply, from);
                return;
            }
            s.lastClientSeq = seq;
            if (PACKET_CMDS.contains(cmd)) {
                In p = new In(d, 12);
                int type = p.u16(), n = p.u16();
                if ((type & BEGIN) != 0) {
                    s.packet.reset();
                    s.packetTime = System.currentTimeMillis() / 1000;
                    s.packetSid = cmd == 276 ? lastSid.incrementAndGet() : 0;
                }
                s.packet.writeBytes(p.bytes(n));
                // a chat gets its sid with the first fragment: the client keys its callback to that one
                answer(s, cmd == 276 ? sidReply(s, seq, s.packetSid, s.packetTime) : ack(s, seq));
                if ((type & END) == 0) {
                    return;
                }
                byte[] body = s.packet.toByteArray();
                s.packet.reset();
                onPacket(s, cmd, new In(body, 0));
                return;
            }
            if (cmd == 289) {
                long sid = lastSid.incrementAndGet(), time = System.currentTimeMillis() / 1000;
                answer(s, sidReply(s, seq, sid, time));
                onFileNotice(s, in, sid, time);
                return;
            }
            answer(s, ack(s, seq));
            if (cmd == 211) {
                in.skip(4); // visitor id: the session says who it is
                long since = in.u32() << 32 | in.u32();
                pushSidList(s, since);
            }
        }
    }

    private void login(byte[] d, InetSocketAddress from) throws IOException {
        while (loginsHeld) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        In in = new In(d, 16);
        String user = in.chars(260), password = in.chars(36);
        long visitor = checkLogin(user, password);
        Session s = null;
        if (visitor >= 0) {
            s = sessions.values().stream().filter(x -> x.visitor == visitor).findFirst().orElse(null);
            if (s != null && s.address.equals(from)) { // a login resent from the same socket keeps its session
                synchronized (s) {
                    s.lastClientSeq = -1;
                    s.packet.reset();
                    s.lastSeen = System.currentTimeMillis();
                }
            } else {
                sessions.values().removeIf(x -> x.visitor == visitor);
                long id;
                do {
                    id = 1 + random.nextInt(Integer.MAX_VALUE - 1);
                } while (sessions.containsKey(id));
                s = new Session(id, visitor, 1 + random.nextInt(Integer.MAX_VALUE - 1), from);
                sessions.put(id, s);
            }
            lastVisitor = visitor;
        }
        byte[] ip = from.getAddress().getAddress();
        Out reply = header(4, 0, s == null ? 0 : s.id).u32(s == null ? 2 : 1)
                .u16(0).u16(0).u32(0).u32(0) // last login type, city and ip
                .bytes(ip.length == 4 ? ip : new byte[4]).u32(0) // this login's ip, last login time
                .chars(s == null ? "" : Long.toString(s.code), 11).bytes(new byte[1]).u32(0);
        send(reply.frame(), from);
    }

    /** The visitor id of a login name "visitor@service", or -1 when it is no visitor of this service. */
    long visitorOf(String user) {
        String[] parts = user.split("@");
        try {
            long visitor = Long.parseLong(parts[0]);
            return parts.length == 2 && Long.parseLong(parts[1]) == serviceId && visitor > 0 ? visitor : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The visitor a login names, when its password is the one issued to it; else -1. */
    long checkLogin(String user, String password) {
        long visitor = visitorOf(user);
        return visitor >= 0 && password.equals(passwords.get(visitor)) ? visitor : -1;
    }

    private void onPacket(Session s, int cmd, In in) {
        switch (cmd) {
            case 276 -> onChat(s, in);
            case 213 -> {
                long count = in.u32();
                for (long i = 0; i < count; i++) {
                    long sid = in.u64le();
                    conversation(s.visitor).stream().filter(m -> m.sid() == sid).findFirst()
                            .ifPresent(m -> pushPacket(s, 214, syncedMessage(s, m)));
                }
                push(s, 123, new byte[0]); // end of the sync
            }
            case 252 -> {
                in.skip(4).skip(4); // transaction id, visitor id
                long ip = in.u32();
                lastLocation = new Location(s.visitor, (ip >>> 24) + "." + (ip >>> 16 & 0xFF) + "." + (ip >>> 8 & 0xFF)
                        + "." + (ip & 0xFF), in.text(), in.text(), in.text(), in.text(), in.text());
            }
            case 254 -> lastTyping = in.skip(8).text();
            default -> {
            }
        }
    }

    private void onChat(Session s, In in) {
        in.skip(8); // message type, sender
        long count = in.u32();
        List<Long> receivers = new ArrayList<>();
        for (long i = 0; i < count; i++) {
            receivers.add(in.u32());
        }
        in.skip(4); // auto-reply flag
        in.skip((int) in.u32()); // style
        String content = in.text();
        long fileId = 0, size = 0;
        String name = "";
        if (in.u32() > 0) {
            in.skip(4); // attachment type: the marker in the content tells it
            fileId = in.u32();
            size = in.u32();
            in.skip(4); // name length, in chars
            name = in.cstring();
        }
        if (!receivers.contains(serviceId)) {
            return;
        }
        String kind = content.contains("[\\INSAUDIOID:") ? "voice" : content.contains("[\\INSPICID:") ? "picture" : "text";
        record(new Message(s.packetSid, s.packetTime, s.visitor, serviceId, kind, content, fileId, size, name));
    }

    private void onFileNotice(Session s, In in, long sid, long time) {
        in.skip(4); // sender: the session says who it is
        long to = in.u32(), fileId = in.u32(), size = in.u32() << 32 | in.u32();
        String name = in.chars(1024);
        if (to == serviceId) {
            record(new Message(sid, time, s.visitor, serviceId, "file", "[\\INSFILEID:" + fileId + "]", fileId, size, name));
        }
    }

    private void record(Message m) {
        conversation(m.from()).add(m);
        fromVisitors.add(m);
        lastVisitor = m.from();
        System.out.println("visitor " + m.from() + ": " + (m.kind().equals("text") ? m.content()
                : m.kind() + " " + m.fileId() + " (" + m.size() + " bytes" + (m.name().isEmpty() ? "" : ", " + m.name()) + ")"));
    }

    /** Keeps what the service sends to a visitor and hands it over at once when the visitor is online. */
    Message send(long visitor, String kind, String content, long fileId, long size, String name) {
        Message m = new Message(lastSid.incrementAndGet(), System.currentTimeMillis() / 1000, serviceId, visitor, kind,
                content, fileId, size, name);
        conversation(visitor).add(m);
        Session s = session(visitor);
        if (s != null) {
            if (kind.equals("file")) {
                push(s, 41, fileRecord(m));
            } else {
                pushPacket(s, 270, new Out().u64le(m.sid()).u32(m.time()).bytes(chatBody(m)).bytes());
            }
        }
        return m;
    }

    boolean isOnline(long visitor) {
        return session(visitor) != null;
    }

    long lastHeard(long visitor) {
        Session s = session(visitor);
        return s == null ? -1 : s.lastSeen;
    }

    void drop(long visitor) {
        sessions.values().removeIf(s -> s.visitor == visitor);
    }

    private Session session(long visitor) {
        return sessions.values().stream().filter(s -> s.visitor == visitor && !s.expired()).findFirst().orElse(null);
    }

    private List<Message> conversation(long visitor) {
        return conversations.computeIfAbsent(visitor, v -> new CopyOnWriteArrayList<>());
    }

    /** 212: the sids of the conversation above what the client has, by message type. */
    private void pushSidList(Session s, long since) {
        List<Message> all = conversation(s.visitor);
        Out o = new Out().u64le(all.isEmpty() ? 0 : all.get(0).sid());
        List<List<Message>> groups = new ArrayList<>();
        for (int type : new int[] {TYPE_CHAT, TYPE_FILE}) {
            List<Message> group = all.stream().filter(m -> m.sid() > since && typeOf(m) == type).toList();
            if (!group.isEmpty()) {
                groups.add(group);
            }
        }
        o.u32(groups.size());
        for (List<Message> group : groups) {
            o.u32(typeOf(group.get(0))).u32(1).u32(serviceId).u32(group.size());
            for (Message m : group) {
                o.u64le(m.sid()).u64le(m.sid()).u32(m.from() == s.visitor ? 1 : 0);
            }
        }
        pushPacket(s, 212, o.bytes());
    }

    /** 214: one message of the sync. */
    private byte[] syncedMessage(Session s, Message m) {
        Out o = new Out().u32(typeOf(m)).u32(m.time()).u64le(m.sid()).u32(m.from() == s.visitor ? 1 : 0);
        return (typeOf(m) == TYPE_FILE ? o.bytes(header(41, 0, s.id).bytes(fileRecord(m)).frame()) : o.bytes(chatBody(m))).bytes();
    }

    private static int typeOf(Message m) {
        return m.kind().equals("file") ? TYPE_FILE : TYPE_CHAT;
    }

    /** A chat as the client reads it after sid and time: one receiver, no style, one attachment at most. */
    private static byte[] chatBody(Message m) {
        Out o = new Out().u32(1).u32(m.from()).u32(1).u32(m.to()).u32(0).u32(0).text(m.content());
        if (m.fileId() == 0) {
            return o.u32(0).bytes();
        }
        return o.u32(1).u32(m.kind().equals("voice") ? 2 : 1).u32(m.fileId()).u32(m.size()).text(m.name()).bytes();
    }

    /** The 1056-byte record of a file notice (41, and type 4 of the sync). */
    private static byte[] fileRecord(Message m) {
        return new Out().u32(m.sid() >>> 32).u32(m.sid() & 0xFFFFFFFFL).u32(m.time()).u32(m.from()).u32(m.to())
                .u32(m.fileId()).u32(m.size() >>> 32).u32(m.size() & 0xFFFFFFFFL).chars(m.name(), 1024).bytes();
    }

    private byte[] ack(Session s, long seq) {
        return header(0, seq, s.id).frame();
    }

    /** 208: the sid a chat or file notice got, with the server time. */
    private byte[] sidReply(Session s, long seq, long sid, long time) {
        return header(208, seq, s.id).u32(sid >>> 32).u32(sid & 0xFFFFFFFFL).u32(time).frame();
    }

    private void answer(Session s, byte[] reply) throws IOException {
        s.lastReply = reply;
        send(reply, s.address);
    }

    /** A push in one datagram (12-byte header + body); its seq is the session's next. */
    private void push(Session s, int cmd, byte[] body) {
        synchronized (s) {
            trySend(header(cmd, ++s.pushSeq, s.id).bytes(body).frame(), s.address);
        }
    }

    /** A packet push, in fragments of at most 1400 data bytes, each with its own seq; never interleaved. */
    private void pushPacket(Session s, int cmd, byte[] body) {
        synchronized (s) {
            int off = 0;
            do {
                int n = Math.min(Frames.MAX_FRAGMENT, body.length - off);
                int type = body.length <= Frames.MAX_FRAGMENT ? BEGIN | END
                        : off == 0 ? BEGIN | MORE : off + n == body.length ? END : MORE;
                trySend(header(cmd, ++s.pushSeq, s.id).u16(type).u16(n).bytes(Arrays.copyOfRange(body, off, off + n))
                        .frame(), s.address);
                off += n;
            } while (off < body.length);
        }
    }

    private void trySend(byte[] frame, InetSocketAddress to) {
        try {
            send(frame, to);
        } catch (IOException e) {
            System.err.println("chat server: " + e);
        }
    }

    private void send(byte[] frame, InetSocketAddress to) throws IOException {
        socket.send(new DatagramPacket(frame, frame.length, to));
    }
}
