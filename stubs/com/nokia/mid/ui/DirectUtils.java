package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves.
 */
public class DirectUtils {
    /**
     * A mutable image of the given size filled with the given colour.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        // Graphics.setColor drops the alpha byte here, unlike Nokia's createImage.
        graphics.setColor(argb);
        graphics.fillRect(0, 0, width, height);
        return image;
    }
}
