/*
 * Keeps, in a static concurrent map, the eCPM level list registered for each auto strategy id, and
 * matches an eCPM to a level by scanning that list. putLevels replaces a strategy's whole list.
 * matchEcpmLevel hands back a fresh EcpmLevel, so callers can fill in the round's max and average
 * without touching the stored levels. createDefault builds a level for rounds that no range holds.
 */
package com.telmeno.core.adcore.ad.loader.manager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The eCPM levels of each auto strategy (from the position configs that use one): a bid round's
 * eCPM is matched to the level whose range holds it.
 */
public class AutoStrategyManager {
    private static final Map<String, List<EcpmLevel>> LEVELS = new ConcurrentHashMap<>();

    public static void putLevels(String autoStrategyId, List<EcpmLevel> levels) {
        // Null ids or lists are ignored, since ConcurrentHashMap refuses null keys and values.
        if (autoStrategyId != null && levels != null) {
            LEVELS.put(autoStrategyId, levels);
        }
    }

    /** A copy of the level holding ecpm, or null when the strategy has none that does. */
    public static EcpmLevel matchEcpmLevel(String autoStrategyId, double ecpm, String sourceKey) {
        List<EcpmLevel> levels = autoStrategyId == null ? null : LEVELS.get(autoStrategyId);
        if (levels != null) {
            for (EcpmLevel level : levels) {
                // Ranges are half-open: with a level [10, 20), an eCPM of 10 matches and 20
                // doesn't; if ranges overlap, the first in list order wins.
                if (ecpm >= level.lowEcpm && ecpm < level.highEcpm) {
                    // The copy carries no maxEcpm, avgEcpm or maxEcpmSourceType; those stay 0 or
                    // null until the caller sets them.
                    EcpmLevel match = new EcpmLevel();
                    match.autoStrategyId = autoStrategyId;
                    match.level = level.level;
                    match.lowEcpm = level.lowEcpm;
                    match.highEcpm = level.highEcpm;
                    match.sourceType = sourceKey;
                    return match;
                }
            }
        }
        return null;
    }

    public static class EcpmLevel {
        public String autoStrategyId;
        public int level;
        public double lowEcpm;
        public double highEcpm;
        public String sourceType;
        /** The round's highest and average bid, and the source of the highest. */
        public double maxEcpm;
        public double avgEcpm;
        public String maxEcpmSourceType;

        public String getLevelDesc() {
            return "level " + level + " [" + lowEcpm + ", " + highEcpm + "), max " + maxEcpm + " (" + maxEcpmSourceType + "), avg " + avgEcpm;
        }

        /**
         * Leaves level and lowEcpm at 0 and sets highEcpm to Double.MAX_VALUE, so its range covers
         * every non-negative eCPM; sourceType stays null.
         */
        public static EcpmLevel createDefault(String autoStrategyId, double maxEcpm, double avgEcpm, String maxEcpmSourceType) {
            EcpmLevel level = new EcpmLevel();
            level.autoStrategyId = autoStrategyId;
            level.highEcpm = Double.MAX_VALUE;
            level.maxEcpm = maxEcpm;
            level.avgEcpm = avgEcpm;
            level.maxEcpmSourceType = maxEcpmSourceType;
            return level;
        }
    }
}
