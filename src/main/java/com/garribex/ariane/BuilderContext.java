package com.garribex.ariane;

/**
 * Stand-in for the survey builder and its 2D/3D drawing, a renderer this program does not have.
 * It lets the data tools ask for a redraw; there is no drawing to rebuild.
 */
public final class BuilderContext {

    /**
     * The single instance; the private constructor keeps any other from being made, so every
     * caller asks the same object.
     */
    private static final BuilderContext INSTANCE = new BuilderContext();

    private BuilderContext() {
    }

    public static BuilderContext getInstance() {
        return INSTANCE;
    }

    /** Would rebuild the survey and redraw it after the data changed; the stand-in draws nothing. */
    public void rebuildRedraw() {
    }
}
