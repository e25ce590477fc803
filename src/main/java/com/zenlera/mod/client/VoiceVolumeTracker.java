package com.zenlera.mod.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Holds per-speaker loudness, written by the playback thread and decayed on the client tick.
 */
@Environment(EnvType.CLIENT)
public class VoiceVolumeTracker {
    // A cross-thread concurrent dictionary storing UUID -> current audio volume (0.0f to 2.5f)
    private static final Map<UUID, Float> playerVolumes = new ConcurrentHashMap<>();

    // Helper to link player names to UUIDs for quick lookup
    private static final Map<String, UUID> nameToUuidMap = new ConcurrentHashMap<>();

    public static void setVolume(UUID uuid, float volume) {
        playerVolumes.put(uuid, volume);
    }

    public static float getVolume(UUID uuid) {
        return playerVolumes.getOrDefault(uuid, 0.0f);
    }

    /**
     * A later mapping for the same name replaces the earlier UUID.
     */
    public static void registerUuidToNameMapping(UUID uuid, String name) {
        nameToUuidMap.put(name, uuid);
    }

    public static float getVolumeByName(String name) {
        UUID uuid = nameToUuidMap.get(name);
        return uuid != null ? getVolume(uuid) : 0.0f;
    }

    // Automatically decays speaker volume back to zero when they stop talking
    public static void decayVolumes() {
        // ConcurrentHashMap allows removal during this loop. At 0.85 per tick the 2.5 cap falls to
        // 0.01 in about 34 ticks, and the entry is then removed.
        for (UUID uuid : playerVolumes.keySet()) {
            float current = playerVolumes.get(uuid);
            if (current > 0.01f) {
                playerVolumes.replace(uuid, current, current * 0.85f); // Smooth fade out
            } else {
                playerVolumes.remove(uuid, current);
            }
        }
    }
}
