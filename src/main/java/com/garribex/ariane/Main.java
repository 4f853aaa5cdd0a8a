/*
 * Starts the program: main refuses any argument count but one, opens that cave file into the
 * shared context and launches JavaFX, whose start shows the window built from MainWindow.fxml.
 */
package com.garribex.ariane;

import com.garribex.cavelib.CaveFile;

import java.io.IOException;
import java.nio.file.Path;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program on the cave file named by its one argument.
 */
public final class Main extends Application {

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Main CAVEFILE");
            System.exit(1);
        }
        // Must come before launch, since the window's controller reads the cave file when it
        // initialises.
        CoreContext.getInstance().mainCaveFile = new CaveFile(Path.of(args[0]));
        launch(args);
    }

    @Override
    public void start(Stage stage) throws IOException {
        stage.setScene(new Scene(FXMLLoader.load(getClass().getResource("/MainWindow.fxml"))));
        stage.setTitle("Cave data tools");
        stage.show();
    }
}
