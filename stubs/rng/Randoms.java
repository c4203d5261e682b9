// Replacement for Kotlin's default random: hands on to the platform's per-thread java.util.Random.
package rng;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class Randoms {
    public static final RandomProvider DEFAULT = new RandomProvider() {
        @Override
        public Random getRandom() {
            return ThreadLocalRandom.current();
        }
    };
}
