// Stand-in for the game itself. "server" fires the server lifecycle events around a run that a
// typed "stop" ends; "client NAME [OTHER ...]" joins a world as NAME at 0 64 0 with the others in
// its player list, ticks 20 times a second and runs one typed command between ticks:
// move X Y Z, key LETTER, key F1, screen, click LABEL, slide VALUE, hud, look NAME, quit.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.server.MinecraftServer;

public class Main {
    private static final class_572<class_10034> PLAYER_MODEL = new class_572<>();

    public static void main(String[] args) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {}
            lines.add(args[0].equals("server") ? "stop" : "quit");
        });
        reader.setDaemon(true);
        reader.start();
        if (args[0].equals("server")) {
            MinecraftServer server = new MinecraftServer();
            // No world loads here, and the server object is empty, unlike the game, which starts
            // SERVER_STARTED listeners after a real server is running.
            ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server));
            System.out.println("Server ready; type stop to end it.");
            while (!lines.take().equals("stop")) {}
            ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
        } else {
            runClient(args, lines);
        }
        System.exit(0);
    }

    /** The offline-mode UUID of a player name. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void runClient(String[] names, BlockingQueue<String> lines) throws Exception {
        class_310 client = class_310.method_1551();
        client.field_1724 = new class_746(uuid(names[1]), 0, 64, 0);
        List<class_640> players = new ArrayList<>();
        for (int i = 1; i < names.length; i++) players.add(new class_640(new GameProfile(uuid(names[i]), names[i])));
        client.networkHandler = new class_634(players);
        // The sender passed to JOIN listeners has no methods, so nothing can be sent to a server
        // as the real one allows.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(client.networkHandler, new PacketSender() {}, client));
        for (String line = ""; !line.equals("quit"); ) {
            Thread.sleep(50);
            ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            line = lines.isEmpty() ? "" : lines.take();
            if (!line.isEmpty() && !line.equals("quit")) run(client, line);
        }
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(client.networkHandler, client));
    }

    private static void run(class_310 client, String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        class_437 screen = client.currentScreen;
        switch (words[0]) {
            case "move" -> {
                client.field_1724.x = Double.parseDouble(words[1]);
                client.field_1724.y = Double.parseDouble(words[2]);
                client.field_1724.z = Double.parseDouble(words[3]);
                System.out.println("player at " + rest);
            }
            case "key" -> {
                if (rest.equals("F1")) {
                    client.field_1690.field_1842 = !client.field_1690.field_1842;
                    System.out.println("HUD hidden: " + client.field_1690.field_1842);
                } else {
                    // GLFW's key code for a letter is its upper-case character.
                    KeyBindingHelper.BINDINGS.stream().filter(binding -> binding.keyCode == rest.toUpperCase().charAt(0))
                            .forEach(binding -> { binding.press(); System.out.println("pressed " + binding.translationKey); });
                }
            }
            case "screen" -> {
                if (screen == null) System.out.println("no screen open");
                else screen.method_25394(new class_332(), 0, 0, 0);
            }
            case "click", "slide" -> {
                for (class_339 widget : screen == null ? List.<class_339>of() : screen.children) {
                    if (widget instanceof class_4185 button && words[0].equals("click") && button.method_25369().getString().equals(rest)) {
                        button.onPress();
                    } else if (widget instanceof class_357 slider && words[0].equals("slide")) {
                        slider.setValue(Double.parseDouble(rest));
                    } else {
                        continue;
                    }
                    System.out.println("now \"" + widget.method_25369().getString() + "\"; "
                            + (client.currentScreen == null ? "no screen open" : "screen open, pauses the game: " + client.currentScreen.method_25421()));
                    return;
                }
                System.out.println("nothing to " + line);
            }
            // The game renders the HUD every frame with a working tick counter; here it happens
            // once per hud command, and the counter has no methods.
            case "hud" -> HudRenderCallback.EVENT.listeners().forEach(listener -> listener.onHudRender(new class_332(), new class_9779() {}));
            case "look" -> {
                class_10034 state = new class_10034();
                state.field_53337 = class_2561.method_43470(rest);
                // The stub's method_17087 leaves both parts untouched, unlike the game's, which
                // poses the model from the state, so the printed scales stay 1.0 unless other code
                // changes them.
                PLAYER_MODEL.method_17087(state);
                class_630 head = PLAYER_MODEL.field_3398, hat = PLAYER_MODEL.field_3394;
                System.out.println(rest + ": head " + head.field_37938 + " " + head.field_37939 + " " + head.field_37940
                        + ", hat " + hat.field_37938 + " " + hat.field_37939 + " " + hat.field_37940);
            }
            default -> System.out.println("unknown command: " + line);
        }
    }
}
