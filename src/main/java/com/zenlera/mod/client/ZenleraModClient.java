package com.zenlera.mod.client;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Starts playback and capture on join, feeds the player position to capture each tick and stops
 * both on disconnect.
 */
@Environment(EnvType.CLIENT)
public class ZenleraModClient implements ClientModInitializer {
    private AudioCaptureRecorder recorder;
    private AudioPlaybackEngine playbackEngine;
    private DatagramSocket sharedClientSocket; // Used by both capture and playback

    @Override
    public void onInitializeClient() {
        VoiceKeybinds.register();

        // Register Hud Overlay component drawing handler
        HudRenderCallback.EVENT.register(new VoiceHudOverlay());

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            try {
                if (client.field_1724 != null) {
                    System.out.println("Initializing Zenlera Voice Engine...");

                    // Shared UDP socket for both directions
                    sharedClientSocket = new DatagramSocket();
                    // Only the voice server may talk to this socket
                    sharedClientSocket.connect(new InetSocketAddress("127.0.0.1", 24454));

                    // Speaker thread, started unconditionally
                    playbackEngine = new AudioPlaybackEngine(sharedClientSocket);
                    // Playback starts before capture, so voices are heard even if the microphone
                    // fails below.
                    new Thread(playbackEngine, "DF-Playback-Thread").start();
                    System.out.println("🔊 Audio Output Receiver Engine Online.");

                    // Microphone capture, falling back to listen-only
                    try {
                        // Host and port must equal the connect target, because a connected socket
                        // rejects sends to any other address.
                        recorder = new AudioCaptureRecorder(client.field_1724.method_5667(), "127.0.0.1", 24454);
                        // This must be set before the thread starts, since run sends on it.
                        recorder.udpSocket = sharedClientSocket; // Inject shared socket target
                        new Thread(recorder, "DF-Capture-Thread").start();
                        System.out.println("🎙️ Microphone Capture Thread Online.");
                    } catch (Exception micError) {
                        System.err.println("⚠️ Mic blocked! Listen-only fallback active.");
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        });

        // Tick Event Listener
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This runs before the field_1724 check so levels keep fading when there is no player.
            VoiceVolumeTracker.decayVolumes();

            if (client.field_1724 == null) return;

            // --- MENU KEYBIND CATCHER ---
            if (VoiceKeybinds.menuKey.method_1436()) {
                // Open the menu on your screen!
                client.method_1507(new VoiceMenuScreen());
            }
            // ---------------------------------

            if (recorder != null) {
                // These are written on the tick thread and read by the capture thread when it
                // builds the next packet.
                recorder.currentX = (float) client.field_1724.method_23317();
                recorder.currentY = (float) client.field_1724.method_23318();
                recorder.currentZ = (float) client.field_1724.method_23321();
            }

            // With no microphone, or while muted, nothing else reaches the relay, so a header-only
            // packet (UUID and x, y, z, as capture writes them) tells it where this listener is.
            if (recorder == null || VoiceKeybinds.isMuted) {
                UUID uuid = client.field_1724.method_5667();
                ByteBuffer header = ByteBuffer.allocate(28)
                        .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                        .putFloat((float) client.field_1724.method_23317())
                        .putFloat((float) client.field_1724.method_23318())
                        .putFloat((float) client.field_1724.method_23321());
                try { sharedClientSocket.send(new DatagramPacket(header.array(), 28)); } catch (Exception ignored) {}
            }
        });

        // Stops the voice threads and closes the shared socket
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            System.out.println("Shutting down voice loops...");
            // Flags are cleared before the socket is closed; closing it is what unblocks the
            // playback receive.
            if (recorder != null) { recorder.stopRecording(); recorder = null; }
            if (playbackEngine != null) { playbackEngine.stopPlayback(); playbackEngine = null; }
            // The capture thread's cleanup may already have closed the shared socket.
            if (sharedClientSocket != null && !sharedClientSocket.isClosed()) {
                sharedClientSocket.close();
            }
        });
    }
}
