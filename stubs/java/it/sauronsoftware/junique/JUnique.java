/*
 * Stand-in for the it.sauronsoftware:junique library, which no package registry here serves.
 * Written from its callers in this project, with only the members they use: a per-user lock file
 * under java.io.tmpdir, held with a FileChannel lock for the life of the JVM, and a loopback
 * socket on which the lock holder receives messages and hands them to its handler.
 */
package it.sauronsoftware.junique;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JUnique {
    /**
     * Locks held by this JVM, kept reachable so they are never released before it exits.
     */
    private static final Map<String, FileLock> HELD_LOCKS = new ConcurrentHashMap<>();

    public static void acquireLock(String id, MessageHandler handler) throws AlreadyLockedException {
        FileLock lock;
        try {
            FileChannel channel = new RandomAccessFile(file(id, "lock"), "rw").getChannel();
            try {
                lock = channel.tryLock();
            } catch (OverlappingFileLockException e) {
                lock = null;
            }
            if (lock == null) {
                channel.close();
                throw new AlreadyLockedException(id);
            }
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Files.write(file(id, "port").toPath(), String.valueOf(server.getLocalPort()).getBytes(StandardCharsets.UTF_8));
            Thread receiver = new Thread(() -> receive(server, handler), "JUnique-" + id);
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot lock " + id, e);
        }
        HELD_LOCKS.put(id, lock);
    }

    /**
     * @return the lock holder's answer, or null when it gave none or cannot be reached
     */
    public static String sendMessage(String id, String message) {
        try {
            int port = Integer.parseInt(new String(Files.readAllBytes(file(id, "port").toPath()), StandardCharsets.UTF_8).trim());
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                new DataOutputStream(socket.getOutputStream()).writeUTF(message);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                return in.readBoolean() ? in.readUTF() : null;
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static void receive(ServerSocket server, MessageHandler handler) {
        while (true) {
            try (Socket socket = server.accept()) {
                String answer = handler.handle(new DataInputStream(socket.getInputStream()).readUTF());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeBoolean(answer != null);
                if (answer != null) {
                    out.writeUTF(answer);
                }
            } catch (IOException | RuntimeException e) {
                // One failed exchange does not stop the receiver.
            }
        }
    }

    private static File file(String id, String suffix) {
        return new File(System.getProperty("java.io.tmpdir"), "junique-" + System.getProperty("user.name") + "-" + id + "." + suffix);
    }
}
