package rtk;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import rtk.olinkstar.Buffer;

/**
 * Stand-in for the NTRIP caster (correction server) RtkThread connects to: on 127.0.0.1, one mount
 * point with one account. An NTRIP 1.0 request with the right mount point and Basic credentials
 * gets "ICY 200 OK"; then every GGA sentence whose checksum holds is kept and answered with an RTCM3
 * frame (message 1005, the base station's ECEF position, CRC-24Q). Anything else gets 401.
 */
final class NtripCaster implements Closeable {
    final List<String> ggas = new CopyOnWriteArrayList<>();
    final AtomicInteger clients = new AtomicInteger();
    final byte[] frame;
    private final ServerSocket server;
    private final String request, authorization;

    NtripCaster(String mountPoint, String account, String password, long[] stationEcef) throws IOException {
        request = "GET /" + mountPoint + " HTTP/1.0";
        authorization = "Authorization: Basic "
                + Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.US_ASCII));
        frame = rtcm1005(stationEcef);
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        start(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    start(() -> serve(client));
                }
            } catch (IOException closed) {
                // caster closed
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket client) {
        clients.incrementAndGet();
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = s.getOutputStream();
            boolean ok = request.equals(in.readLine());
            boolean authorized = false;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                authorized |= h.equals(authorization);
            }
            // A wrong mount point gets 401 here, whereas an NTRIP 1.0 caster replies with its
            // source table; also, only an exact HTTP/1.0 request line and a case-sensitive header
            // match pass.
            if (!ok || !authorized) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            // Each checked GGA gets one copy of the same fixed 1005 frame back, whereas a caster
            // relaying a base station streams that mount point's corrections continuously, whether
            // or not GGA arrives.
            for (String line; (line = in.readLine()) != null; ) {
                int star = line.indexOf('*');
                if (line.matches("\\$..GGA,.*\\*[0-9A-F]+")
                        && Integer.parseInt(line.substring(star + 1), 16) == Buffer.xor(line.substring(1, star).getBytes(StandardCharsets.US_ASCII))) {
                    ggas.add(line);
                    out.write(frame);
                }
            }
        } catch (IOException gone) {
            // client gone
        } finally {
            clients.decrementAndGet();
        }
    }

    /** RTCM3 message 1005: station 1, GPS, ECEF X, Y, Z in 0.1 mm. */
    private static byte[] rtcm1005(long[] ecef) {
        long[] fields = {1005, 12, 1, 12, 0, 6, 1, 1, 0, 1, 0, 1, 1, 1, ecef[0], 38, 0, 1, 0, 1, ecef[1], 38, 0, 2, ecef[2], 38};
        byte[] f = new byte[3 + 19 + 3];
        int bit = 24;
        for (int i = 0; i < fields.length; i += 2) {
            for (int b = (int) fields[i + 1] - 1; b >= 0; b--, bit++) {
                if ((fields[i] >> b & 1) != 0) {
                    f[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        f[0] = (byte) 0xD3;
        f[2] = 19;
        int crc = 0;
        for (int i = 0; i < 22; i++) {
            crc ^= (f[i] & 0xff) << 16;
            for (int j = 0; j < 8; j++) {
                crc = (crc << 1 & 0x1000000) != 0 ? (crc << 1) ^ 0x1864CFB : crc << 1;
            }
        }
        f[22] = (byte) (crc >> 16);
        f[23] = (byte) (crc >> 8);
        f[24] = (byte) crc;
        return f;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
