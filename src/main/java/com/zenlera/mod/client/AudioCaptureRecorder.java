/*
 * Streams microphone audio to the voice server on a dedicated thread. The constructor opens and
 * starts a 16 kHz mono signed 16-bit big-endian line, and the caller must set udpSocket before
 * running run() on a thread. Each chunk goes out as one datagram: the player UUID, the three
 * position floats, then the PCM bytes after the mute check and volume scaling. The position fields
 * and the mute and volume statics are written elsewhere and read again for every chunk.
 */
package com.zenlera.mod.client;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class AudioCaptureRecorder implements Runnable {
    private final UUID playerUuid;
    private final InetAddress serverAddress;
    private final int serverPort;
    private TargetDataLine micLine;
    public DatagramSocket udpSocket; // Assigned by the client after construction
    /**
     * Volatile so that the false written by stopRecording on another thread ends the loop.
     */
    private volatile boolean isRecording = true;

    public float currentX = 0.0f;
    public float currentY = 0.0f;
    public float currentZ = 0.0f;

    public AudioCaptureRecorder(UUID uuid, String ip, int port) throws Exception {
        this.playerUuid = uuid;
        this.serverAddress = InetAddress.getByName(ip);
        this.serverPort = port;

        AudioFormat format = new AudioFormat(16000, 16, 1, true, true);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        if (!AudioSystem.isLineSupported(info)) {
            throw new RuntimeException("Microphone tracking failure: format unsupported.");
        }
        micLine = (TargetDataLine) AudioSystem.getLine(info);
        micLine.open(format);
        micLine.start();
    }

    @Override
    public void run() {
        // 512 bytes is 256 samples, about 16 ms at 16 kHz, and the payload is the 28-byte header
        // plus that.
        byte[] micBuffer = new byte[512];
        byte[] packetPayload = new byte[540];
        // The UUID fills bytes 0 to 15 and never changes, so it is written once before the loop.
        ByteBuffer.wrap(packetPayload, 0, 16)
                .putLong(playerUuid.getMostSignificantBits())
                .putLong(playerUuid.getLeastSignificantBits());

        while (isRecording) {
            int read = micLine.read(micBuffer, 0, micBuffer.length);
            if (read > 0) {
                // Microphone mute
                if (VoiceKeybinds.isMuted) {
                    continue; // Bypasses sending anything to the server!
                }

                // Client-side microphone volume
                for (int i = 0; i < read; i += 2) {
                    // Turns each big-endian byte pair into a signed sample and back; for example,
                    // bytes 0x03,0xE8 give 1000, and a multiplier of 0.5 writes 500 back as
                    // 0x01,0xF4.
                    short sample = (short) (((micBuffer[i] & 0xFF) << 8) | (micBuffer[i + 1] & 0xFF));
                    short alteredSample = (short) (sample * VoiceMenuScreen.micVolumeMultiplier);
                    micBuffer[i] = (byte) ((alteredSample >> 8) & 0xFF);
                    micBuffer[i + 1] = (byte) (alteredSample & 0xFF);
                }

                ByteBuffer.wrap(packetPayload, 16, 12).putFloat(currentX).putFloat(currentY).putFloat(currentZ);
                // Only the bytes actually read are copied, and the datagram length of read + 28
                // keeps leftover bytes from an earlier, longer chunk out of the packet.
                System.arraycopy(micBuffer, 0, packetPayload, 28, read);

                try {
                    DatagramPacket packet = new DatagramPacket(packetPayload, read + 28, serverAddress, serverPort);
                    udpSocket.send(packet);
                } catch (Exception ignored) {}
            }
        }
        cleanup();
    }

    public void stopRecording() { this.isRecording = false; }

    private void cleanup() {
        if (micLine != null) {
            micLine.stop();
            micLine.close();
        }
        if (udpSocket != null && !udpSocket.isClosed()) {
            udpSocket.close();
        }
    }
}
