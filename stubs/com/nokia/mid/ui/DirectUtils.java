/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. MicroEmulator backs a
 * mutable image with an opaque BufferedImage; createImage swaps in one with alpha, so that the
 * image starts at argb, transparent where its alpha is 0, as on the phone.
 */
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels.setRGB(x, y, argb);
            }
        }
        try {
            Field field = image.getClass().getDeclaredField("img");
            field.setAccessible(true);
            field.set(image, pixels);
        } catch (Exception e) {
            throw new IllegalStateException("not MicroEmulator's mutable image", e);
        }
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
