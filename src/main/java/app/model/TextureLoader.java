/*
 * Decodes encoded image bytes into an image and wraps it as an RGBA M3G texture, built once in the
 * constructor.
 */
package app.model;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * Loads 2D Textures from images. 
 */
public final class TextureLoader {
    public Texture2D texture;
    
    public TextureLoader(byte[] data) {
        Image img = Image.createImage(data, 0, data.length);
        texture = new Texture2D(new Image2D(Image2D.RGBA, img));
    }
}
