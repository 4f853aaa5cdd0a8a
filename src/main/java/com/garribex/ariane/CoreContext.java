package com.garribex.ariane;

import com.garribex.ariane.controller.MainController;
import com.garribex.cavelib.CaveFile;

/**
 * What the whole program shares: the main window's controller and the open cave file.
 */
public final class CoreContext {

    /**
     * One shared instance whose fields are public and set from outside: the cave file by
     * Main.main, the controller by MainController.initialize.
     */
    private static final CoreContext INSTANCE = new CoreContext();

    public MainController mainController;
    public CaveFile mainCaveFile;
    /** Satellite images for the drawing; tools clear it when it no longer fits the data. */
    public Object satelliteImageSet;

    private CoreContext() {
    }

    public static CoreContext getInstance() {
        return INSTANCE;
    }
}
