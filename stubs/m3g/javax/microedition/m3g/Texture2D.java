// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is drawn, so the image is not kept. */
public class Texture2D extends Transformable {
    /**
     * A null image is accepted here; JSR 184 throws NullPointerException.
     */
    public Texture2D(Image2D image) {
    }

    Object3D duplicateObject() {
        Texture2D copy = new Texture2D(null);
        copyTransformableTo(copy);
        return copy;
    }
}
