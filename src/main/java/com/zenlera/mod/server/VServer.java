/*
 * Runs a UDP relay on its own thread, where each datagram begins with a 16-byte UUID and three
 * big-endian floats giving the sender's position. Every packet records the sender's address, port
 * and position, then is forwarded unchanged to each other recorded client within 32 units. A
 * client only receives after it has sent at least once itself. Call start() to begin receiving and
 * close() to stop.
 */
package com.zenlera.mod.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VServer extends Thread {
    private DatagramSocket socket;
    private volatile boolean running;
    private final Map<UUID, ClientInfo> clients = new ConcurrentHashMap<>();

    public VServer(int port) {
        try {
            // If binding fails, socket stays null and running stays false, so run() returns at
            // once.
            this.socket = new DatagramSocket(port);
            this.running = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Room for the 28-byte header plus up to 512 payload bytes; a longer datagram is cut to
        // this size on receive.
        byte[] buffer = new byte[28 + 512];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                processPacket(packet);
            } catch (Exception e) {
                // Errors while running are ignored so one bad packet does not stop the loop;
                // close() makes receive throw, and the cleared flag then ends it.
                if (!running) break;
            }
        }
    }

    private void processPacket(DatagramPacket packet) {
        // A datagram too short for the header is dropped before any field is read.
        if (packet.getLength() < 28) return;
        byte[] data = packet.getData();
        UUID senderUuid = getUuid(data, 0);
        float sX = getFloat(data, 16);
        float sY = getFloat(data, 20);
        float sZ = getFloat(data, 24);

        // An entry not heard from for 5 s is dropped; live clients send at least once a tick.
        clients.values().removeIf(client -> System.currentTimeMillis() - client.seen > 5000);
        // A player's entry is kept for the host that made it.
        ClientInfo known = clients.get(senderUuid);
        // Only the address is compared, so the same host may change port.
        if (known != null && !known.address.equals(packet.getAddress())) return;
        clients.put(senderUuid, new ClientInfo(packet.getAddress(), packet.getPort(), sX, sY, sZ));

        for (Map.Entry<UUID, ClientInfo> entry : clients.entrySet()) {
            if (entry.getKey().equals(senderUuid)) continue;

            ClientInfo listener = entry.getValue();
            double dx = sX - listener.x;
            double dy = sY - listener.y;
            double dz = sZ - listener.z;
            // Distance is measured to the listener's last reported position.
            double distanceSq = dx * dx + dy * dy + dz * dz;

            // 1024 is 32 squared; for example dx 20 and dz 25 give 1025, so nothing is sent.
            if (distanceSq <= 1024.0) {
                DatagramPacket outbound = new DatagramPacket(data, packet.getLength(), listener.address, listener.port);
                // A failed send is ignored so the remaining listeners still get the packet.
                try { socket.send(outbound); } catch (Exception ignored) {}
            }
        }
    }

    private UUID getUuid(byte[] b, int i) {
        long msb = 0, lsb = 0;
        // Both halves are read big-endian, eight bytes each.
        for (int j = 0; j < 8; j++) msb = (msb << 8) | (b[i + j] & 0xFF);
        for (int j = 8; j < 16; j++) lsb = (lsb << 8) | (b[i + j] & 0xFF);
        return new UUID(msb, lsb);
    }

    private float getFloat(byte[] b, int i) {
        int bits = 0;
        // Four bytes are combined big-endian into the float's bit pattern.
        for (int j = 0; j < 4; j++) bits = (bits << 8) | (b[i + j] & 0xFF);
        return Float.intBitsToFloat(bits);
    }

    /**
     * Clearing the flag before closing makes the exception thrown from the blocked receive end the
     * loop.
     */
    public void close() { running = false; if (socket != null) socket.close(); }

    private static class ClientInfo {
        final InetAddress address;
        final int port;
        final float x, y, z;
        /**
         * Stamped at construction, so each new packet from a client refreshes it.
         */
        final long seen = System.currentTimeMillis();
        ClientInfo(InetAddress address, int port, float x, float y, float z) {
            this.address = address; this.port = port; this.x = x; this.y = y; this.z = z;
        }
    }
}
