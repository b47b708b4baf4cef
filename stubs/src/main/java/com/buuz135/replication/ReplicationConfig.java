// Stand-in for Replication's ReplicationConfig (com.buuz135.replication): the mod's config values, at their defaults.
package com.buuz135.replication;

import java.util.ArrayList;
import java.util.List;

/**
 * These are plain fields fixed at these values, whereas the mod reads its values from its config
 * file.
 */
public class ReplicationConfig {
    public static class IdentificationChamber {
        public static int MAX_PROGRESS = 100;
        public static double IDENTIFICATION_PROGRESS = 0.1;
    }

    public static class MatterTank {
        public static int CAPACITY = 256000;
    }

    public static class RecipeCalculation {
        public static List<String> IGNORED_RECIPE_MODS = new ArrayList<>();
    }

    public static class Replicator {
        public static int MAX_PROGRESS = 100;
        public static double ENCLOSURE_SPEED_MULTIPLIER = 0.8;
        public static int MOTOR_SPEED_MULTIPLIER = 75;
        public static int FAILURE_CHANCE = 10;
    }
}
