package com.garribex.cavelib.component;

/**
 * One radius of a passage outline, in the cave file's unit.
 */
public final class RadiusVector {

    /**
     * No range check; zero or negative lengths are kept as given.
     */
    private double length;

    public RadiusVector(double length) {
        this.length = length;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }
}
