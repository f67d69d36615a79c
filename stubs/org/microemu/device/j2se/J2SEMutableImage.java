// Stand-in for MicroEmulator's mutable image, whose Graphics.drawRGB (MicroEmulator 2.0.4) writes
// the pixels at untranslated places, past the clip and without blending their alpha, and fails at
// the image's edge. This one draws drawRGB as a phone does: translated, clipped and blended.
package org.microemu.device.j2se;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.microemu.device.MutableImage;

public class J2SEMutableImage extends MutableImage {
    private final BufferedImage img;

    public J2SEMutableImage(int width, int height) {
        img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
    }

    public javax.microedition.lcdui.Graphics getGraphics() {
        Graphics2D g = img.createGraphics();
        g.setClip(0, 0, getWidth(), getHeight());
        J2SEDisplayGraphics graphics = new J2SEDisplayGraphics(g, this) {
            public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
                if (width <= 0 || height <= 0) {
                    return;
                }
                BufferedImage pixels = new BufferedImage(width, height,
                        processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                pixels.setRGB(0, 0, width, height, rgb, offset, scanlength);
                getGraphics().drawImage(pixels, x, y, null);
            }
        };
        graphics.setColor(0);
        return graphics;
    }

    public boolean isMutable() {
        return true;
    }

    public int getWidth() {
        return img.getWidth();
    }

    public int getHeight() {
        return img.getHeight();
    }

    public java.awt.Image getImage() {
        return img;
    }

    public int[] getData() {
        return img.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
    }

    public MutableImage scale(int factor) {
        J2SEMutableImage scaled = new J2SEMutableImage(getWidth() * factor, getHeight() * factor);
        Graphics2D g = scaled.img.createGraphics();
        g.scale(factor, factor);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return scaled;
    }

    public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
        img.getRGB(x, y, width, height, argb, offset, scanlength);
    }
}
