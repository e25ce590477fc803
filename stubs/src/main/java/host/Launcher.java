// Stand-in for Fabric Loader's launcher: loads the game and mod classes child-first with the mixins
// of fabric.mod.json applied, calls its entrypoints, then runs the game stand-in, net.minecraft.Main.
// Usage: host.Launcher server | host.Launcher client NAME [OTHER ...]
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Launcher extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "com.google.",
            "org.spongepowered.", "org.objectweb.asm.", "host."};
    static Launcher game;
    private final IMixinTransformer transformer;

    private Launcher(IMixinTransformer transformer) {
        super(Launcher.class.getClassLoader());
        this.transformer = transformer;
    }

    public static void main(String[] args) throws Exception {
        boolean client = args[0].equals("client");
        ClassLoader loader = game(client);
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        for (String side : client ? new String[] {"main", "client"} : new String[] {"main"}) {
            for (JsonElement entrypoint : entrypoints.getAsJsonArray(side)) {
                // Each entrypoint is read as a plain class name and built with its no-argument
                // constructor. Fabric Loader also accepts objects naming a language adapter and
                // Class::member references, which fail here.
                Class<?> type = loader.loadClass(entrypoint.getAsString());
                type.getMethod(side.equals("client") ? "onInitializeClient" : "onInitialize")
                        .invoke(type.getConstructor().newInstance());
            }
        }
        loader.loadClass("net.minecraft.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The game's class loader, made once, with the mod's mixins for that side. */
    public static synchronized ClassLoader game(boolean client) {
        if (game == null) {
            MixinBootstrap.init();
            // Each mixins entry is taken as a config name string, and every config is added.
            // Fabric Loader also accepts objects with config and environment keys and skips
            // configs meant for the other side.
            modJson().getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
            MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            HostMixinService.current.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
            game = new Launcher(HostMixinService.current.createTransformer());
        }
        return game;
    }

    static JsonObject modJson() {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] bytes(String className) throws IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            byte[] bytes = null;
            try {
                if (Arrays.stream(PARENT_FIRST).noneMatch(name::startsWith)) bytes = bytes(name);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            if (bytes == null) return super.loadClass(name, resolve);
            bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
