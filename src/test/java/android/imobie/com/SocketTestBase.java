/*
 * Base class for tests. Before each test it starts the service on a free port, and it gives tests
 * a Conn client that frames requests the way the server's decoder expects and reads headed
 * replies. Robolectric runs Android's main looper only when asked, so waiting for a reply also
 * idles that looper, which lets work posted to it by request handling run. Use call for a single
 * exchange; use open for several requests or raw reads on one connection.
 */
package android.imobie.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.imobie.com.service.MainService;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.SystemProvider;

/**
 * Starts MainService with a port as the desktop program does, and talks to it over a socket in
 * the request and reply frames of the wire protocol.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SocketTestBase {
    protected int port;
    protected File storage;

    @Before
    public void startService() throws IOException {
        SystemProvider.install();
        // Binding port 0 lets the OS pick a free port. That socket is closed at once so the
        // service can bind the port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class).putExtra("port", port);
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        storage = Environment.getExternalStorageDirectory();
    }

    /** Sends one request and returns its first reply. */
    protected Reply call(String type, String action, String... params) throws Exception {
        try (Conn conn = open()) {
            // The body is empty, and the connection closes after the first reply, so any further
            // replies to a multi-part answer are dropped.
            return conn.send(type, action, null, params).reply();
        }
    }

    protected Conn open() throws Exception {
        // Connection attempts are retried with 50 ms pauses because the server may not be
        // listening yet. The test gives up after 102 failures, about five seconds of sleep.
        for (int tries = 0; ; tries++) {
            try {
                return new Conn(new Socket("127.0.0.1", port));
            } catch (IOException notYet) {
                if (tries > 100) throw notYet;
                Thread.sleep(50);
            }
        }
    }

    protected static File write(File file, byte[] data) throws IOException {
        // Creates missing parent directories; Files.write replaces any existing content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    public static class Reply {
        public final int flag;
        public final byte[] data;

        Reply(int flag, byte[] data) {
            this.flag = flag;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static class Conn implements AutoCloseable {
        private final Socket socket;
        private final DataInputStream in;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(10000);
            this.in = new DataInputStream(socket.getInputStream());
        }

        /** params are key, value, key, value, ... */
        public Conn send(String type, String action, byte[] payload, String... params) throws IOException {
            // The JSON is built by hand, and type and action go in unescaped. Example: send("apk",
            // "SWITCH", null, "pageName", "Connected") gives
            // {"type":"apk","action":"SWITCH","params":{"pageName":"Connected"}}. An odd number of
            // params throws ArrayIndexOutOfBoundsException at params[i + 1].
            StringBuilder json = new StringBuilder("{\"type\":\"" + type + "\",\"action\":\"" + action + "\",\"params\":{");
            for (int i = 0; i < params.length; i += 2) {
                json.append(i > 0 ? "," : "").append(quote(params[i])).append(':').append(quote(params[i + 1]));
            }
            byte[] header = json.append("}}").toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = payload == null ? new byte[0] : payload;
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The length counts the 4-byte header-length int, the header and the body, but not
            // itself, which matches the server's decoder stripping these 4 bytes.
            out.writeInt(4 + header.length + body.length);
            out.writeInt(header.length);
            out.write(header);
            out.write(body);
            out.flush();
            return this;
        }

        /** Reads one headed reply, running the main looper while it waits. */
        public Reply reply() throws Exception {
            waitForData();
            // The reply head is an int32 data length and one flag byte (0 for the last reply, 1
            // for more). The data is read through raw so the looper keeps running.
            int length = in.readInt();
            int flag = in.readByte();
            return new Reply(flag, raw(length));
        }

        /** Reads bytes sent without a head. */
        public byte[] raw(int length) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (bytes.size() < length) {
                waitForData();
                // Each chunk takes no more than is available, so readFully does not block the
                // thread that must idle the looper. It also takes no more than what remains of
                // length, so the next reply's head is left unread.
                byte[] chunk = new byte[Math.min(length - bytes.size(), in.available())];
                in.readFully(chunk);
                bytes.write(chunk);
            }
            return bytes.toByteArray();
        }

        /** True when the phone closes the connection rather than sending more. */
        public boolean closed() throws IOException {
            // Blocks until a byte or end of stream arrives, up to the 10 s socket timeout, after
            // which it throws SocketTimeoutException. A byte read here is consumed.
            return in.read() == -1;
        }

        private void waitForData() throws Exception {
            // Counted, not timed: the clock of a class under Robolectric moves only with the looper.
            for (int waited = 0; in.available() == 0; waited += 5) {
                // The test gives up after about 2000 empty rounds of 5 ms each, counted by sleeps
                // and not by the time spent idling.
                if (waited > 10000) throw new IOException("no reply");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }

        private static String quote(String value) {
            // A null value becomes an unquoted JSON null. Only backslashes and double quotes are
            // escaped.
            return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        @Override
        public void close() throws IOException {
            // Closing the socket also closes its streams.
            socket.close();
        }
    }
}
