// Stand-in for Minecraft's math library: rotation axes; a rotation is kept as its degrees.
package com.mojang.math;

public enum Axis {
    YP;

    public record Rotation(float degrees) {}

    public Rotation rotationDegrees(float degrees) {
        return new Rotation(degrees);
    }
}
