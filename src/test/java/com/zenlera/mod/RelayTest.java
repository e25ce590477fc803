/*
 * Tests the server-side relay with no game running: the mod's main entrypoint runs once, and the
 * test fires Fabric's server-started and server-stopping listeners by hand to open and close the
 * relay on UDP port 24454. The test then talks to the relay over loopback from throwaway sockets.
 * Each client packet starts with a 28-byte header: a UUID whose high half is 0 and whose low half
 * is the given id, then x, y and z floats, with y and z left at 0.
 */
package com.zenlera.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Method-name order runs the lifecycle test first, so its opening stop() meets a relay that has
 * never been started.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class RelayTest {
    @BeforeAll
    static void initialize() {
        new ZenleraMod().onInitialize();
    }

    static void start() { ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(null)); }

    /** Stops the server, and gives the relay's thread the moment it takes to let go of the port. */
    static void stop() throws InterruptedException {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(null));
        Thread.sleep(200);
    }

    /** A client on that loopback host at (x, 0, 0) that has sent one packet of that length. */
    static DatagramSocket client(String host, long id, float x, int length) throws Exception {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, 0));
        // With a 500 ms timeout, a packet that never comes raises SocketTimeoutException, which
        // the tests assert.
        socket.setSoTimeout(500);
        socket.connect(new InetSocketAddress("127.0.0.1", 24454));
        // Only the first length bytes are sent: 28 is the header alone, and 32 adds four zero
        // bytes after it.
        socket.send(new DatagramPacket(ByteBuffer.allocate(32).putLong(0).putLong(id).putFloat(x).array(), length));
        return socket;
    }

    @Test
    void lifecycleStartsTheRelayWithTheServerAndClosesIt() throws Exception {
        stop(); // a relay that never started
        start();
        assertThrows(BindException.class, () -> new DatagramSocket(24454));
        stop();
        // Binding the port again works only if stopping released it; otherwise this throws
        // BindException.
        new DatagramSocket(24454).close();
    }

    @Test
    void relayForwardsToOthersWithin32BlocksOnly() throws Exception {
        start();
        // The sender is made last, so both other clients are known when its 32-byte packet
        // arrives. Edge is exactly 32 blocks away and gets the packet whole, far is 32.01 away and
        // gets nothing, and the sender gets no echo.
        try (DatagramSocket edge = client("127.0.0.1", 2, 32, 28); DatagramSocket far = client("127.0.0.1", 3, -32.01f, 28); DatagramSocket sender = client("127.0.0.1", 1, 0, 32)) {
            DatagramPacket received = new DatagramPacket(new byte[64], 64);
            edge.receive(received);
            assertEquals(32, received.getLength());
            assertThrows(SocketTimeoutException.class, () -> far.receive(received));
            assertThrows(SocketTimeoutException.class, () -> sender.receive(received));
        } finally {
            stop();
        }
    }

    @Test
    void relayKeepsAPlayersEntryForTheHostThatMadeIt() throws Exception {
        start();
        try (DatagramSocket player = client("127.0.0.1", 1, 0, 28); DatagramSocket otherHost = client("127.0.0.2", 1, 0, 28)) {
            client("127.0.0.1", 2, 0, 32).close();
            DatagramPacket received = new DatagramPacket(new byte[64], 64);
            player.receive(received);
            assertThrows(SocketTimeoutException.class, () -> otherHost.receive(received));
        } finally {
            stop();
        }
    }
}
