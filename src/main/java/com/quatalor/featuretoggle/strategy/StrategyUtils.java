package com.quatalor.featuretoggle.strategy;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public final class StrategyUtils {

    private StrategyUtils() {
    }

    /**
     * The percentage parameter as 0 to 100 (values outside are clamped); missing or not a whole
     * number gives 0.
     */
    public static int getPercentage(String percentage) {
        if (percentage == null) {
            return 0;
        }
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(percentage.trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A number from 1 to 100 that depends only on groupId and id, so the same id always lands in
     * the same place of a rollout, and another group spreads the ids differently.
     */
    public static int getNormalizedNumber(String id, String groupId) {
        CRC32 crc = new CRC32();
        crc.update((groupId + ":" + id).getBytes(StandardCharsets.UTF_8));
        return (int) (crc.getValue() % 100) + 1;
    }
}
