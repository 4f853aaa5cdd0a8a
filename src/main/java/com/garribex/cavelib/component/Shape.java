package com.garribex.cavelib.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of a passage at a station, as a list of radii.
 */
public final class Shape {

    /**
     * Returned live: rows add and rescale radii through it, and this order is the order written.
     */
    private final List<RadiusVector> radiusCollection = new ArrayList<>();

    public List<RadiusVector> getRadiusCollection() {
        return radiusCollection;
    }
}
