/*
 * Command-line stress run for Cache: it fills a Cache<Integer, Load> with nbLoads byte payloads,
 * then performs random lookups, recreating and reinserting any payload that comes back null. Keys
 * follow a uniform or folded Gaussian distribution, garbage collection is requested at a fixed
 * interval, and counter snapshots are printed with deltas against the previous one, ending with an
 * overall hit ratio.
 */
package org.brametro.janis.connection.store;

import java.util.Random;

import org.brametro.tools.StringToolbox;

public class TestCache {

  private static class Load {
    private final byte[] load;

    public Load(int size) {
      super();
      // Values wrap every 256 bytes because i is cast to byte: index 300 holds 44.
      this.load = new byte[size];
      for (int i = 0; i < size; i++) {
        this.load[i] = (byte) i;
      }
    }

  }

  private static enum Distribution {

    UNIFORM, GAUSSIAN

  }

  private final Cache<Integer, Load> cache;

  /**
   * Seeded from the clock, so key sequences differ between runs.
   */
  private final Random random = new Random(System.currentTimeMillis());

  private final Distribution distribution;

  private final int loadBytes;

  private final int nbLoads;

  private final int loops;

  private final int gcEvery;

  private final int statsEvery;

  private CacheStatistics lastStats = null;

  public static void main(String[] args) {
    if (args.length != 6) {
      // usage() exits the process itself with status -1.
      usage();
      System.exit(-1);
    }
    TestCache test = null;
    try {
      int loadBytes = Integer.parseInt(args[0]);
      int nbLoads = Integer.parseInt(args[1]);
      int loops = Integer.parseInt(args[2]);
      int gcEvery = Integer.parseInt(args[3]);
      int statsEvery = Integer.parseInt(args[4]);
      // The distribution name is case-insensitive because it is upper-cased before valueOf; any
      // parse failure lands in the catch below.
      Distribution distrib = Distribution.valueOf(args[5].toUpperCase());
      test = new TestCache(distrib, loadBytes, nbLoads, loops, gcEvery, statsEvery);
    } catch (Throwable t) {
      System.out.println(t);
      usage();
      System.exit(-1);
    }

    if (test != null) {
      try {
        test.go();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  private static void usage() {
    System.out.println("<load_bytes> <nb_loads> <loops> <gc_every> <stats_every> <"
        + StringToolbox.join("|", Distribution.values()) + ">");
    System.exit(-1);
  }

  public TestCache(Distribution distribution, int loadBytes, int nbLoads, int loops, int gcEvery,
      int statsEvery) {
    super();
    this.distribution = distribution;
    this.loadBytes = loadBytes;
    this.nbLoads = nbLoads;
    this.loops = loops;
    this.gcEvery = gcEvery;
    this.statsEvery = statsEvery;
    this.cache = new Cache<Integer, Load>(100);
  }

  private void go() {
    Runtime r = Runtime.getRuntime();
    System.out.println(r.freeMemory() + " / " + r.totalMemory());
    for (int i = 0; i < this.nbLoads; i++) {
      Load l = new Load(this.loadBytes);
      this.cache.put(i, l);
    }
    System.out.println(r.freeMemory() + " / " + r.totalMemory());

    System.out.println("load_bytes=" + this.loadBytes + " nb_loads=" + this.nbLoads + " loops="
        + this.loops + " gc_every=" + this.gcEvery + " stats_every=" + this.statsEvery);
    printStatistics(this.cache.getStatistics());

    // Starts at 1 so the modulus checks never fire on the first pass; loops - 1 lookups are made
    // in all. A gcEvery or statsEvery of zero throws ArithmeticException, which main prints.
    for (int i = 1; i < this.loops; i++) {
      Integer k = chooseKey();
      Load l = this.cache.get(k);
      if (l == null) {
        l = new Load(this.loadBytes);
        this.cache.put(k, l);
      }

      if ((i % this.gcEvery) == 0) {
        callGC();
      }

      if ((i % this.statsEvery) == 0) {
        printStatistics(this.cache.getStatistics());
      }
    }

    CacheStatistics stats = this.cache.getStatistics();
    printStatistics(stats);
    // Reloads count as failures here: with 900 hits, 80 reloads and 20 misses the ratio is 900 /
    // 1000 * 100 = 90.0.
    System.out.println("Hit ratio = "
        + (double) stats.getCacheHit()
        / (stats.getCacheMiss() + stats.getCacheReload() + stats.getCacheHit()) * 100.0);

  }

  private Integer chooseKey() {
    switch (this.distribution) {
    case GAUSSIAN: {
      // The absolute Gaussian is clamped to 5 and scaled onto 0..nbLoads, so low keys dominate:
      // with nbLoads 1000, d 0.5 gives key 100. A clamped d of 5 gives nbLoads itself, a key never
      // prefilled.
      double d = Math.abs(this.random.nextGaussian());
      if (d > 5.0) {
        d = 5.0;
      }
      return (int) Math.floor((d / 5.0) * this.nbLoads);
    }
    case UNIFORM:
      return this.random.nextInt(this.nbLoads);
    default:
      throw new IllegalStateException("Unexpected distribution : " + this.distribution);
    }
  }

  private void callGC() {
    for (int i = 0; i < 4; i++) {
      System.gc();
    }
    System.out.println("GC");
  }

  private void printStatistics(CacheStatistics s) {
    System.out.print("Hits=" + s.getCacheHit() + ", Reloads=" + s.getCacheReload() + ", Miss="
        + s.getCacheMiss());
    // The first call has no earlier snapshot and prints totals only.
    if (this.lastStats != null) {
      System.out.print(" - Delta: Hits=" + (s.getCacheHit() - this.lastStats.getCacheHit())
          + ", Reloads=" + (s.getCacheReload() - this.lastStats.getCacheReload()) + ", Miss="
          + (s.getCacheMiss() - this.lastStats.getCacheMiss()));
    }
    this.lastStats = s;
    System.out.println();
  }

}
