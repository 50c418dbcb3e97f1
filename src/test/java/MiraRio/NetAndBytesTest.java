/*
 * Checks three low-level helpers, each on its own objects with no shared state. SocketConnector
 * opens a TCP connection to a loopback listener and reports a refused one. MaxPushIdFrame encodes
 * and decodes push ids as QUIC variable-length integers. ByteBuilder grows while appending arrays,
 * ints and slices.
 */
package MiraRio;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class NetAndBytesTest {
    @Test
    public void socketConnectorConnectsToALocalServer() throws Exception {
        SocketConnector connector = new SocketConnector();
        // With an empty first address and an IPv4 second one, the connector is later expected to
        // report isUsesIpv6 as false.
        connector.setAddresses("", "127.0.0.1");
        // Port 0 lets the OS pick a free port, a backlog of 1 is enough for the single connection,
        // and binding to loopback keeps the listener off other interfaces.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             Socket sock = connector.connect(0, server.getLocalPort(), false, true);
             Socket peer = server.accept()) {
            // The accepted socket's remote port equals the client's local port only if the server
            // accepted this very connection.
            assertEquals(sock.getLocalPort(), peer.getPort());
            assertTrue(connector.isConnected());
            assertFalse(connector.isUsesIpv6());
        }
        // A port taken from a listener that is then closed is very likely unused, so connecting to
        // it should be refused.
        int closedPort;
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        // A refused connection comes back as null rather than as an exception, and it clears
        // isConnected.
        assertNull(connector.connect(0, closedPort, false, true));
        assertFalse(connector.isConnected());
        connector.setAddresses("::1", "127.0.0.1"); // an IPv6 local address cannot reach an IPv4 one
        assertFalse(connector.isConnected());
    }

    @Test
    public void maxPushIdFrameRoundTripsQuicVarInts() {
        // Each id sits on a length boundary of the varint. 63 and 64 straddle the 1-to-2 byte
        // step, 16383 and 16384 the 2-to-4 step, and 1073741823 and 1073741824 the 4-to-8 step.
        // 2^62-1 is the largest encodable value, and sizes holds the expected encoded length of
        // each id.
        long[] ids = {0, 63, 64, 16383, 16384, 1073741823, 1073741824, (1L << 62) - 1};
        int[] sizes = {1, 1, 2, 2, 4, 4, 8, 8};
        for (int i = 0; i < ids.length; i++) {
            MaxPushIdFrame sent = new MaxPushIdFrame(), received = new MaxPushIdFrame();
            sent.setPushId(ids[i]);
            sent.encodePayload();
            // The receiver sees only the sender's payload bytes, so the toString match proves the
            // round trip, including the Length it reports.
            received.setPayload(sent.payload);
            received.decodePayload();
            assertEquals("[Http3.MaxPushId] Length(" + sizes[i] + "), PushId(" + ids[i] + ")", received.toString());
        }
        MaxPushIdFrame frame = new MaxPushIdFrame();
        frame.setPushId(151288809941952652L); // RFC 9000 appendix A.1
        frame.encodePayload();
        assertArrayEquals(new byte[] {(byte) 0xc2, 0x19, 0x7c, 0x5e, (byte) 0xff, 0x14, (byte) 0xe8, (byte) 0x8c}, frame.payload);
    }

    @Test
    public void byteBuilderGrowsAndAppends() {
        byte[] big = new byte[300];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        // appendInt writes big-endian, as the expected 1, 2, 3, 4 shows. append(bytes, 1, 3)
        // copies indices 1 to 2, which is 'y' and 'z'. The total is 300 + 4 + 2 = 306.
        byte[] out = new ByteBuilder().append(big).appendInt(0x01020304).append("xyz".getBytes(), 1, 3).toByteArray();
        assertEquals(306, out.length);
        // (byte) 299 wraps to 43, which is the value the fill loop stored at index 299.
        assertEquals((byte) 299, out[299]);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 'y', 'z'}, java.util.Arrays.copyOfRange(out, 300, 306));
        // toString decodes as UTF-8, so the accented letter, two bytes here, must come back as one
        // character.
        assertEquals("héllo", new ByteBuilder().append("héllo".getBytes(StandardCharsets.UTF_8)).toString());
    }
}
