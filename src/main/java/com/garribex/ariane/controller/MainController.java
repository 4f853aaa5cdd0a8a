package com.garribex.ariane.controller;

import com.garribex.ariane.BuilderContext;
import com.garribex.ariane.CoreContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.util.Pair;

/**
 * Controller for the main window: the header of the open cave file, its undo points and saving.
 */
public final class MainController implements Initializable {

    private final CoreContext core = CoreContext.getInstance();
    private final BuilderContext builder = BuilderContext.getInstance();

    /** Restore points, newest first: a name and the whole cave file as it was written then. */
    private final Deque<Pair<String, byte[]>> undoPoints = new ArrayDeque<>();
    @FXML
    private Label headerLabel;
    @FXML
    private Button undoButton;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // JavaFX calls initialize after the FXML fields are injected, so headerLabel and
        // undoButton are set here; registering first lets tools reach this controller.
        core.mainController = this;
        displayHeader();
        updateUndoButton();
    }

    public void displayHeader() {
        headerLabel.setText(core.mainCaveFile.getCaveName()
                + " | UNIT : " + core.mainCaveFile.getUnit()
                + " | GEOCODE : " + core.mainCaveFile.getGeoCoding()
                + " | AZIMUTH : " + (core.mainCaveFile.getUseMagneticAzimuth() ? "mag" : "geo"));
    }

    /** Keeps the whole cave file as it is now, to be restored by UNDO under this name. */
    public void createUndo(String name) {
        // The snapshot is the serialized file, a byte array of its own, so later edits to the live
        // rows cannot change it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            core.mainCaveFile.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // push puts the point at the head, so peek and pop give the newest one.
        undoPoints.push(new Pair<>(name, out.toByteArray()));
        updateUndoButton();
    }

    @FXML
    private void onUndo(ActionEvent event) throws IOException {
        // pop throws on an empty deque, which is why UNDO is disabled when none is left; a
        // restored point is dropped, so the next UNDO goes one step further back.
        core.mainCaveFile.read(new ByteArrayInputStream(undoPoints.pop().getValue()));
        displayHeader();
        builder.rebuildRedraw();
        updateUndoButton();
    }

    @FXML
    private void onSave(ActionEvent event) throws IOException {
        // Overwrites the file it was opened from; undo points live only in memory and are not
        // saved.
        core.mainCaveFile.save();
    }

    /** UNDO names the point it will restore, and is off when there is none. */
    private void updateUndoButton() {
        undoButton.setDisable(undoPoints.isEmpty());
        undoButton.setText(undoPoints.isEmpty() ? "UNDO" : "UNDO " + undoPoints.peek().getKey());
    }
}
