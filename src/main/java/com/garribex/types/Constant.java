package com.garribex.types;

/**
 * The length units a cave file can use.
 */
public enum Constant {
    METERUNIT("m"), FEETUNIT("ft");

    private final String symbol;

    Constant(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
