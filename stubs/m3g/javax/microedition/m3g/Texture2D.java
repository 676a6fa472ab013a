// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private final Image2D image;

    /** The image's width and height must be powers of two. */
    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        if (!isPowerOfTwo(image.width) || !isPowerOfTwo(image.height)) {
            throw new IllegalArgumentException("Texture2D image size must be a power of two");
        }
        this.image = image;
    }

    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    Object3D duplicateObject() {
        Texture2D copy = new Texture2D(image);
        copyTransformableTo(copy);
        return copy;
    }
}
