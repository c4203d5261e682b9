// Replacement for Kotlin's internal platform-random holder: hands on to the platform's java.util.Random.
package rng;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random getRandom();
}
