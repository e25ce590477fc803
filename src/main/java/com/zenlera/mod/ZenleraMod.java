/*
 * Starts a VServer on port 24454 once the game server has started and closes it when the server is
 * stopping, keeping the instance in a field so the stopping callback can reach what the started
 * callback created.
 */
package com.zenlera.mod;

import com.zenlera.mod.server.VServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class ZenleraMod implements ModInitializer {

    private VServer vServer;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Port 24454 must match the port ZenleraModClient connects and sends to.
            vServer = new VServer(24454);
            vServer.start();
            System.out.println("df server 24454");
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Stays null if stopping fires without an earlier start, so there is nothing to close.
            if (vServer != null) {
                vServer.close();
                System.out.println("Zenlera stoppppp");
            }
        });
    }
}
