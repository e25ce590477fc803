package com.zenlera.mod.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client as the host runs it, with this test standing in for the relay on port 24454. */
class ClientTest {
    static final class_310 CLIENT = class_310.method_1551();
    static final UUID PLAYER = UUID.randomUUID(), SPEAKER = UUID.randomUUID();
    @TempDir
    Path dir;
    /**
     * Bound fresh for each test and closed in tearDown, so the next test can bind port 24454
     * again.
     */
    DatagramSocket relay;

    @BeforeAll
    static void initialize() {
        new ZenleraModClient().onInitializeClient();
    }

    @BeforeEach
    void setUp() throws IOException {
        // The local player: the client must put this id and (1, 2, 3) in every header it sends, as
        // assertHeader checks.
        CLIENT.field_1724 = new class_746(PLAYER, 1, 2, 3);
        // micVolumeMultiplier is not reset here, so the test that depends on it sets it itself.
        VoiceKeybinds.isMuted = false;
        VoiceMenuScreen.maxVoiceDistance = 32;
        System.clearProperty("mic");
        System.setProperty("speaker", dir.resolve("speaker").toString());
        relay = new DatagramSocket(24454);
        relay.setSoTimeout(2000);
    }

    @AfterEach
    void tearDown() {
        // Disconnects after every test, failed ones included, so a later join starts from a
        // stopped client.
        disconnect();
        relay.close();
    }

    static void join() { ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(null, null, CLIENT)); }

    static void disconnect() { ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(null, CLIENT)); }

    static void tick() { ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(CLIENT)); }

    DatagramPacket receive() throws IOException {
        // 600 bytes holds the largest packet expected here, the 540-byte microphone packet;
        // anything longer would be cut short.
        DatagramPacket packet = new DatagramPacket(new byte[600], 600);
        relay.receive(packet);
        return packet;
    }

    /** Sends the client SPEAKER's voice from (x, 2, 3) and returns the samples it played. */
    short[] play(SocketAddress client, float x, int samples) throws Exception {
        Path speaker = dir.resolve("speaker");
        // The speaker file only grows across plays, so only the bytes past its earlier size belong
        // to this packet.
        long before = Files.exists(speaker) ? Files.size(speaker) : 0;
        // For example, samples = 2 gives 28 + 4 = 32 bytes, each sample being 16000.
        ByteBuffer packet = ByteBuffer.allocate(28 + 2 * samples).putLong(SPEAKER.getMostSignificantBits())
                .putLong(SPEAKER.getLeastSignificantBits()).putFloat(x).putFloat(2).putFloat(3);
        while (packet.hasRemaining()) packet.putShort((short) 16000);
        relay.send(new DatagramPacket(packet.array(), packet.capacity(), client));
        // Gives the client 300 ms to receive, scale and write the samples before the file is read.
        Thread.sleep(300);
        ByteBuffer played = ByteBuffer.wrap(Files.readAllBytes(speaker)).position((int) before);
        short[] result = new short[played.remaining() / 2];
        played.asShortBuffer().get(result);
        return result;
    }

    static void assertHeader(ByteBuffer packet) {
        assertEquals(PLAYER, new UUID(packet.getLong(), packet.getLong()));
        assertEquals(List.of(1f, 2f, 3f), List.of(packet.getFloat(), packet.getFloat(), packet.getFloat()));
    }

    String mic() throws IOException {
        ByteBuffer samples = ByteBuffer.allocate(32000);
        while (samples.hasRemaining()) samples.putShort((short) 1000);
        return Files.write(dir.resolve("mic"), samples.array()).toString();
    }

    @Test
    void joinSendsTheMicAtThePlayersPositionUntilDisconnect() throws Exception {
        System.setProperty("mic", mic());
        VoiceMenuScreen.micVolumeMultiplier = 0.5f;
        join();
        tick();
        DatagramPacket packet;
        // x sits at byte 16, after the two UUID longs. The loop skips packets with x still 0 and
        // fails with a timeout if none other comes within 2 s.
        do packet = receive(); while (ByteBuffer.wrap(packet.getData()).getFloat(16) == 0); // sent before the tick
        // 540 = 28-byte header + 256 samples of 2 bytes; the first sample is 1000 scaled by the
        // 0.5 multiplier to 500.
        assertEquals(540, packet.getLength());
        ByteBuffer data = ByteBuffer.wrap(packet.getData());
        assertHeader(data);
        assertEquals(500, data.getShort());
        disconnect();
        // Every thread named DF-… gets a second to end after the disconnect; any still alive fails
        // the test under its name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("DF-")) thread.join(1000);
            assertFalse(thread.getName().startsWith("DF-") && thread.isAlive(), thread.getName());
        }
    }

    @Test
    void playbackFadesEachVoiceByDistanceUpToTheRange() throws Exception {
        join();
        tick();
        SocketAddress client = receive().getSocketAddress();
        // Listener at x = 1 and speaker at x = 9, so each sample of 16000 is scaled by 1 − 8/32 =
        // 0.75 to 12000.
        assertArrayEquals(new short[] {12000, 12000}, play(client, 9, 2)); // 8 of 32 blocks away
        assertEquals(2.5f, VoiceVolumeTracker.getVolume(SPEAKER));
        assertArrayEquals(new short[0], play(client, 9, 0));
        // At x = 41 the speaker is 40 blocks away, past the 32-block range, so the samples arrive
        // but play as silence.
        assertArrayEquals(new short[] {0, 0}, play(client, 41, 2));
    }

    @Test
    void listenOnlyAndMutedClientsTellTheRelayWhereTheyAreAndHearOthers() throws Exception {
        // The first pass joins with no microphone, the second with a microphone but muted; both
        // must send the header alone.
        for (boolean muted : new boolean[] {false, true}) {
            if (muted) System.setProperty("mic", mic());
            VoiceKeybinds.isMuted = muted;
            // Restored each pass, because the end of the previous pass shortened the timeout to
            // 100 ms.
            relay.setSoTimeout(2000);
            join();
            tick();
            DatagramPacket header = receive();
            assertEquals(28, header.getLength());
            assertHeader(ByteBuffer.wrap(header.getData()));
            // SPEAKER at x = 1 stands on the listener's spot, so both samples play even though
            // this client sends no voice.
            assertEquals(2, play(header.getSocketAddress(), 1, 2).length);
            relay.setSoTimeout(100);
            // No further packet within 100 ms shows the client sends no samples after the header.
            assertThrows(SocketTimeoutException.class, this::receive);
            disconnect();
        }
    }

    @Test
    void vOpensTheMenuThatMutesAndSetsVolumeAndRange() {
        // Pressing V and then ticking opens the menu. Its children are, in order, the mute button,
        // the slider and a button that closes it.
        KeyBindingHelper.BINDINGS.get(0).press();
        tick();
        VoiceMenuScreen menu = (VoiceMenuScreen) CLIENT.currentScreen;
        assertFalse(menu.method_25421());
        ((class_4185) menu.children.get(0)).onPress();
        assertTrue(VoiceKeybinds.isMuted);
        assertEquals("Unmute Microphone", menu.children.get(0).method_25369().getString());
        class_357 slider = (class_357) menu.children.get(1);
        // One slider sets both values: at 0 the mic multiplier is 0 and the range 8 blocks; at 1
        // they are 1 and 64 blocks.
        slider.setValue(0);
        assertEquals(List.of(0f, 8f), List.of(VoiceMenuScreen.micVolumeMultiplier, VoiceMenuScreen.maxVoiceDistance));
        slider.setValue(1);
        assertEquals(List.of(1f, 64f), List.of(VoiceMenuScreen.micVolumeMultiplier, VoiceMenuScreen.maxVoiceDistance));
        assertEquals("Mic Volume: 100%", slider.method_25369().getString());
        ((class_4185) menu.children.get(2)).onPress();
        assertNull(CLIENT.currentScreen);
        // Reopening shows Unmute again, because the mute state is kept in VoiceKeybinds.isMuted
        // and outlives the closed screen.
        KeyBindingHelper.BINDINGS.get(0).press();
        tick();
        assertEquals("Unmute Microphone", CLIENT.currentScreen.children.get(0).method_25369().getString());
    }

    @Test
    void hudDrawsTheMicIconUnlessHiddenOrWithoutPlayer() {
        List<String> draws = new ArrayList<>();
        // Records each textured draw as text instead of rendering, so one assertion covers
        // position, u offset and sizes.
        class_332 context = new class_332() {
            @Override
            public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                                     int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                draws.add(texture + " " + x + "," + y + " u " + u + " " + width + "x" + height + " of " + textureWidth + "x" + textureHeight);
            }
        };
        Runnable hud = () -> HudRenderCallback.EVENT.listeners().forEach(listener -> listener.onHudRender(context, null));
        // Four runs: unmuted, muted, with field_1842 set, and with no player. Only the first two
        // draw, using the left and right 16 × 16 halves of the 32 × 16 texture.
        hud.run();
        VoiceKeybinds.isMuted = true;
        hud.run();
        CLIENT.field_1690.field_1842 = true;
        hud.run();
        CLIENT.field_1690.field_1842 = false;
        CLIENT.field_1724 = null;
        hud.run();
        assertEquals(List.of("df-mod:textures/gui/voice_status.png 10,214 u 0.0 16x16 of 32x16",
                "df-mod:textures/gui/voice_status.png 10,214 u 16.0 16x16 of 32x16"), draws);
        assertTrue(getClass().getResource("/assets/df-mod/textures/gui/voice_status.png") != null);
    }

    @Test
    void eachTickFadesLoudnessAndDropsItAtOneHundredth() {
        VoiceVolumeTracker.setVolume(PLAYER, 1f);
        VoiceVolumeTracker.setVolume(SPEAKER, 0.01f);
        tick();
        // One tick multiplies 1 by 0.85. The 0.01 would become 0.0085, but is dropped to 0
        // instead.
        assertEquals(List.of(0.85f, 0f), List.of(VoiceVolumeTracker.getVolume(PLAYER), VoiceVolumeTracker.getVolume(SPEAKER)));
    }

    @Test
    void volumeCanBeReadByARegisteredName() {
        VoiceVolumeTracker.registerUuidToNameMapping(SPEAKER, "Alice");
        VoiceVolumeTracker.setVolume(SPEAKER, 0.5f);
        // A name never registered reads as 0.
        assertEquals(List.of(0.5f, 0f), List.of(VoiceVolumeTracker.getVolumeByName("Alice"), VoiceVolumeTracker.getVolumeByName("Bob")));
    }

    @Test
    void vKeyIsRegisteredInTheVoiceCategoryWithItsName() throws IOException {
        class_304 binding = KeyBindingHelper.BINDINGS.get(0);
        // (int) 'V' is 86, the key code the binding must carry.
        assertEquals(List.of("key.dfmod.menu", (int) 'V', "df-mod:voice"),
                List.of(binding.translationKey, binding.keyCode, binding.category.id().toString()));
        String lang = new String(getClass().getResourceAsStream("/assets/df-mod/lang/en_us.json").readAllBytes());
        assertTrue(lang.contains("\"key.dfmod.menu\":") && lang.contains("\"key.category.df-mod.voice\":"));
    }
}
