// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    final int width;
    final int height;

    /** image must be a javax.microedition.lcdui.Image; the stand-in keeps only its size. */
    public Image2D(int format, Object image) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (format < ALPHA || format > RGBA || !(image instanceof Image)) {
            throw new IllegalArgumentException();
        }
        this.format = format;
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    private Image2D(Image2D other) {
        format = other.format;
        width = other.width;
        height = other.height;
    }

    Object3D duplicateObject() {
        return new Image2D(this);
    }
}
