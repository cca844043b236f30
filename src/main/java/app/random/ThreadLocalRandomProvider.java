package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import z3.a_2;

/**
 * Supplies the current thread's ThreadLocalRandom, so each thread gets its own generator.
 */
public final class ThreadLocalRandomProvider extends a_2 {
  @Override public Random c() {
    ThreadLocalRandom current = ThreadLocalRandom.current();
    return (Random) current;
  }
}
