package com.threed.jpct;

/**
 * Stand-in for jPCT-AE's FrameBuffer (the 3D engine is not served by any registry): keeps its
 * size, the last clear colour and the number of displayed frames; draws nothing.
 */
public class FrameBuffer {
    private final int width, height;
    private RGBColor background;
    private int frames;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void clear(RGBColor color) {
        background = color;
    }

    public RGBColor getClearColor() {
        return background;
    }

    public void display() {
        frames++;
    }

    public int getDisplayedFrames() {
        return frames;
    }

    /** Holds no GL resources, so there is nothing to release. */
    public void dispose() {
    }
}
