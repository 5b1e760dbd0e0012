/*
 * One shared instance hands each calling thread its own ThreadLocalRandom, so threads never share
 * a generator.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** The shared random source: each thread gets its own generator. */
public final class RandomHolder implements RandomProvider {
  public static final RandomHolder INSTANCE = new RandomHolder();

  @Override
  public Random get() {
    return ThreadLocalRandom.current();
  }
}
