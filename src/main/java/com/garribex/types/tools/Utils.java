/*
 * Static helpers for the stored color form and for rounding.
 */
package com.garribex.types.tools;

import javafx.scene.paint.Color;

public final class Utils {

    private Utils() {
    }

    /** The color as the cave files store it, "#RRGGBB". */
    public static String encodeWebColor(Color color) {
        // Color.RED gives "#FF0000".
        return String.format("#%02X%02X%02X", Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255));
    }

    public static double roundTo1Decimal(double value) {
        // Rounds half up at one decimal: 13.14 becomes 131.4, then 131, then 13.1.
        return Math.round(value * 10) / 10.0;
    }

    public static double roundTo2Decimal(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
