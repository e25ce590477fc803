/*
 * Receives voice datagrams on the client socket it shares with capture and plays them on a 16 kHz
 * mono 16-bit big-endian speaker line. Each packet is parsed with the layout capture writes: the
 * UUID in bytes 0-15, the speaker's x, y, z floats in bytes 16-27, and PCM from byte 28 on. For
 * each packet the loop records the speaker's loudness in VoiceVolumeTracker, scales the samples by
 * distance from the local player and writes them out, until stopPlayback clears the flag.
 */
package com.zenlera.mod.client;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class AudioPlaybackEngine implements Runnable {
    private final DatagramSocket clientSocket; // Shared with the capture side
    private SourceDataLine speakerLine;
    private volatile boolean playing = true;

    public AudioPlaybackEngine(DatagramSocket socket) throws Exception {
        this.clientSocket = socket;
        AudioFormat format = new AudioFormat(16000, 16, 1, true, true);
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        speakerLine = (SourceDataLine) AudioSystem.getLine(info);
        speakerLine.open(format);
        speakerLine.start();
    }

    @Override
    public void run() {
        // Sized to the largest packet capture sends, and receive cuts any longer datagram to this
        // length.
        byte[] incomingBuffer = new byte[28 + 512];
        while (playing) {
            try {
                DatagramPacket packet = new DatagramPacket(incomingBuffer, incomingBuffer.length);
                clientSocket.receive(packet);

                // Packets of 28 bytes or fewer carry no audio and are skipped, so they neither set
                // a volume nor play.
                int audioLength = packet.getLength() - 28;
                if (audioLength > 0) {
                    UUID speakerUuid = getUuid(incomingBuffer, 0);

                    long sum = 0;
                    int sampleCount = audioLength / 2;
                    for (int i = 28; i < packet.getLength(); i += 2) {
                        short sample = (short) (((incomingBuffer[i] & 0xFF) << 8) | (incomingBuffer[i + 1] & 0xFF));
                        sum += (long) sample * sample;
                    }
                    // RMS amplitude divided by 32768, then boosted 15 times with a cap of 2.5; for
                    // example, loudness 0.1 gives 1.5, while 0.2 would give 3.0 and is capped at
                    // 2.5.
                    double rms = Math.sqrt((double) sum / sampleCount);
                    float loudness = (float) (rms / 32768.0);
                    float boostedLoudness = Math.min(loudness * 15.0f, 2.5f);

                    // This feeds the raw volume to the Hud Listener
                    VoiceVolumeTracker.setVolume(speakerUuid, boostedLoudness);

                    // --- SPATIAL AUDIO PIPELINE ---
                    float speakerX = getFloat(incomingBuffer, 16);
                    float speakerY = getFloat(incomingBuffer, 20);
                    float speakerZ = getFloat(incomingBuffer, 24);

                    class_310 mc = class_310.method_1551();
                    float myX = 0.0f, myY = 0.0f, myZ = 0.0f;

                    // Without field_1724 the listener stays at the origin; these are the same
                    // three calls ZenleraModClient uses to fill the recorder's position.
                    if (mc.field_1724 != null) {
                        myX = (float) mc.field_1724.method_23317();
                        myY = (float) mc.field_1724.method_23318();
                        myZ = (float) mc.field_1724.method_23321();
                    }

                    double dx = speakerX - myX;
                    double dy = speakerY - myY;
                    double dz = speakerZ - myZ;
                    double distance = Math.sqrt(dx*dx + dy*dy + dz*dz);

                    // Fades out linearly up to the range set by the menu slider
                    float volumeMultiplier = 1.0f - ((float) distance / VoiceMenuScreen.maxVoiceDistance);
                    // With maxVoiceDistance 32, a speaker 16 blocks away plays at 0.5, and one 40
                    // blocks away gets -0.25, which is clamped to silence.
                    if (volumeMultiplier < 0.0f) volumeMultiplier = 0.0f;
                    if (volumeMultiplier > 1.0f) volumeMultiplier = 1.0f;

                    // Scales the samples in place with the same big-endian decode and re-encode
                    // the capture side uses for mic volume.
                    for (int i = 28; i < packet.getLength(); i += 2) {
                        short sample = (short) (((incomingBuffer[i] & 0xFF) << 8) | (incomingBuffer[i + 1] & 0xFF));
                        short adjustedSample = (short) (sample * volumeMultiplier);
                        incomingBuffer[i] = (byte) ((adjustedSample >> 8) & 0xFF);
                        incomingBuffer[i + 1] = (byte) (adjustedSample & 0xFF);
                    }
                    // ------------------------------

                    speakerLine.write(incomingBuffer, 28, audioLength);
                }
            } catch (Exception e) {
                // Closing the shared socket on disconnect makes the blocked receive throw, and the
                // cleared flag turns that into an exit; any other error just drops the packet.
                if (!playing) break;
            }
        }
    }

    private UUID getUuid(byte[] bytes, int offset) {
        long msb = 0, lsb = 0;
        // Rebuilds the two big-endian longs that capture's ByteBuffer.putLong wrote.
        for (int i = 0; i < 8; i++) msb = (msb << 8) | (bytes[offset + i] & 0xFF);
        for (int i = 8; i < 16; i++) lsb = (lsb << 8) | (bytes[offset + i] & 0xFF);
        return new UUID(msb, lsb);
    }
    private float getFloat(byte[] bytes, int offset) {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = (bits << 8) | (bytes[offset + i] & 0xFF);
        return Float.intBitsToFloat(bits);
    }
    public void stopPlayback() {
        this.playing = false;
        // Closes only the line; ZenleraModClient closes the shared socket afterward, which
        // releases a waiting receive.
        if (speakerLine != null) { speakerLine.stop(); speakerLine.close(); }
    }
}
