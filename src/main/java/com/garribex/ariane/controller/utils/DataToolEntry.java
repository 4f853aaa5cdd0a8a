package com.garribex.ariane.controller.utils;

/**
 * One control of a data tool: its kind and the text it shows.
 */
public final class DataToolEntry {

    public final DataToolEntryType entryType;
    public final String displayName;

    /**
     * Both fields are final: the kind picks the control, displayName its text.
     */
    public DataToolEntry(DataToolEntryType entryType, String displayName) {
        this.entryType = entryType;
        this.displayName = displayName;
    }
}
