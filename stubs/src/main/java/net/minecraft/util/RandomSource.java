// Stand-in for Minecraft's RandomSource (net.minecraft.util): a random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);
    int nextInt();
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();

    /**
     * This seeds from System.nanoTime, whereas the real create() takes its seed from
     * RandomSupport's unique-seed generator.
     */
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return random.nextInt(bound); }
            public int nextInt() { return random.nextInt(); }
            public long nextLong() { return random.nextLong(); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
        };
    }
}
