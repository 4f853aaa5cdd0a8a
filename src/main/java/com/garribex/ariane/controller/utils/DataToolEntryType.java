package com.garribex.ariane.controller.utils;

/**
 * The kind of control a data tool entry builds in the tools panel.
 */
public enum DataToolEntryType {
    TEXTFIELD, TEXTLABEL, APPLY, COLORCHOOSER, LISTSECTION, LISTEXPLORER, LISTSTATION, LISTCOLOR, CHECKLISTSECTIONS
}
