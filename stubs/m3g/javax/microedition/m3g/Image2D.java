// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is drawn, so the image is not kept. */
public class Image2D extends Object3D {
    public static final int RGBA = 100;

    /**
     * JSR 184 throws for a null or unrecognised image; this stub ignores both arguments.
     */
    public Image2D(int format, Object image) {
    }

    Object3D duplicateObject() {
        return new Image2D(RGBA, null);
    }
}
