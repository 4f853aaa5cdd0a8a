package com.garribex.ariane.controller.utils;

import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Autocompletion for a combo: while it has focus, the letters typed select the first item whose
 * text starts with them, ignoring case. Backspace drops the last letter; losing focus clears them.
 */
public final class ComboBoxAutoComplete<T> {

    private final ComboBox<T> comboBox;
    private String typed = "";

    public ComboBoxAutoComplete(ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        comboBox.addEventHandler(KeyEvent.KEY_PRESSED, this::onKeyPressed);
        comboBox.addEventHandler(KeyEvent.KEY_TYPED, this::onKeyTyped);
        // Any focus change, gained or lost, resets the typed letters.
        comboBox.focusedProperty().addListener((observable, oldValue, focused) -> typed = "");
    }

    private void onKeyPressed(KeyEvent event) {
        // Backspace on an empty prefix does nothing; otherwise the shorter prefix selects again,
        // as "su" going back to "s".
        if (event.getCode() == KeyCode.BACK_SPACE && !typed.isEmpty()) {
            typed = typed.substring(0, typed.length() - 1);
            select();
        }
    }

    private void onKeyTyped(KeyEvent event) {
        String character = event.getCharacter();
        // KEY_TYPED also reports control characters such as backspace; skipping them keeps the
        // prefix to printable letters.
        if (!character.isEmpty() && !Character.isISOControl(character.charAt(0))) {
            typed += character;
            select();
        }
    }

    private void select() {
        if (typed.isEmpty()) {
            return;
        }
        String prefix = typed.toLowerCase();
        // Items are compared through String.valueOf, so their toString is matched; with no match
        // the selection stays as it was.
        comboBox.getItems().stream()
                .filter(item -> String.valueOf(item).toLowerCase().startsWith(prefix))
                .findFirst()
                .ifPresent(item -> comboBox.getSelectionModel().select(item));
    }
}
