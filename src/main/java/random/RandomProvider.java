/*
 * One get answering a java.util.Random, as RandomHolder does.
 */
package random;

import java.util.Random;

/** Supplies a source of random numbers. */
public interface RandomProvider {
  Random get();
}
