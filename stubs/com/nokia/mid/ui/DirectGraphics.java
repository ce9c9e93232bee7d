/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: getPixels and
 * drawPixels on 16-bit pixels, 4444 (ARGB) and 444 (RGB), done with MIDP 2.0's getRGB and drawRGB.
 * The image behind a Graphics is MicroEmulator's (DisplayGraphics). Its drawRGB ignores the clip and
 * throws outside the image, so drawPixels clips to both itself and blends the alpha itself.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        int[] argb = new int[width * height];
        target().getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                int v = (p >> 16 & 0xF000) | (p >> 12 & 0xF00) | (p >> 8 & 0xF0) | (p >> 4 & 0xF);
                pixels[offset + row * scanlength + col] = (short) (format == 4444 ? v : v & 0xFFF);
            }
        }
    }

    /**
     * manipulation is ignored, so pixels are drawn as stored, whereas Nokia's drawPixels flips or
     * rotates them as the value asks.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        Image image = target();
        int left = Math.max(Math.max(x, g.getClipX()), 0);
        int top = Math.max(Math.max(y, g.getClipY()), 0);
        int right = Math.min(Math.min(x + width, g.getClipX() + g.getClipWidth()), image.getWidth());
        int bottom = Math.min(Math.min(y + height, g.getClipY() + g.getClipHeight()), image.getHeight());
        int w = right - left;
        int h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] out = new int[w * h];
        image.getRGB(out, 0, w, left, top, w, h);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = pixels[offset + (top - y + row) * scanlength + left - x + col];
                int alpha = format == 4444 && transparency ? (p >> 12 & 0xF) * 17 : 255;
                int src = (p >> 8 & 0xF) * 0x110000 | (p >> 4 & 0xF) * 0x1100 | (p & 0xF) * 0x11;
                out[row * w + col] = blend(src, out[row * w + col], alpha);
            }
        }
        g.drawRGB(out, 0, w, left, top, w, h, false);
    }

    private static int blend(int src, int dst, int alpha) {
        int mixed = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = src >> shift & 0xFF;
            int d = dst >> shift & 0xFF;
            mixed |= (s * alpha + d * (255 - alpha)) / 255 << shift;
        }
        return mixed;
    }

    private Image target() {
        return ((DisplayGraphics) g).getImage();
    }
}
