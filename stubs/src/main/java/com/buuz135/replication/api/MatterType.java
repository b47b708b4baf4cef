// Stand-in for Replication's MatterType (com.buuz135.replication.api): the built-in matter types.
package com.buuz135.replication.api;

import java.util.function.Supplier;

public enum MatterType implements IMatterType {
    EMPTY("empty", 0, 0, 0, 0),
    EARTH("earth", 0.45f, 0.3f, 0.15f, 1),
    NETHER("nether", 0.7f, 0.1f, 0.1f, 1),
    ORGANIC("organic", 0.2f, 0.7f, 0.2f, 1),
    ENDER("ender", 0.1f, 0.5f, 0.45f, 1),
    METALLIC("metallic", 0.6f, 0.6f, 0.65f, 1),
    PRECIOUS("precious", 0.95f, 0.8f, 0.2f, 1),
    LIVING("living", 0.9f, 0.4f, 0.6f, 1),
    QUANTUM("quantum", 0.5f, 0.2f, 0.8f, 1);

    private final String name;
    private final float[] color;

    MatterType(String name, float r, float g, float b, float a) {
        this.name = name;
        this.color = new float[]{r, g, b, a};
    }

    @Override
    public String getName() { return name; }

    @Override
    public Supplier<float[]> getColor() { return () -> color.clone(); }
}
