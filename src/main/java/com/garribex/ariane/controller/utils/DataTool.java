package com.garribex.ariane.controller.utils;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * A data tool: its name in the choice box, the controls it builds and the handler its apply
 * button runs.
 */
public final class DataTool {

    private final String name;
    /**
     * getEntries hands out this list itself, so callers add the tool's controls straight to it.
     */
    private final List<DataToolEntry> entries = new ArrayList<>();
    /**
     * Null until set; the last handler set is the one apply runs.
     */
    private EventHandler<ActionEvent> onApplyActionEvent;

    public DataTool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DataToolEntry> getEntries() {
        return entries;
    }

    public EventHandler<ActionEvent> getOnApplyActionEvent() {
        return onApplyActionEvent;
    }

    public void setOnApplyActionEvent(EventHandler<ActionEvent> onApplyActionEvent) {
        this.onApplyActionEvent = onApplyActionEvent;
    }
}
