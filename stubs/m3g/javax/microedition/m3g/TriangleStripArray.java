// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Strips of implicit indices starting at firstIndex. */
public class TriangleStripArray extends IndexBuffer {
    private final int firstIndex;
    private final int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        if (stripLengths == null) {
            throw new NullPointerException();
        }
        if (stripLengths.length == 0 || firstIndex < 0) {
            throw new IllegalArgumentException();
        }
        int total = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException();
            }
            total += stripLengths[i];
        }
        if (firstIndex + total > 65535) {
            throw new IllegalArgumentException();
        }
        this.firstIndex = firstIndex;
        this.stripLengths = new int[stripLengths.length];
        System.arraycopy(stripLengths, 0, this.stripLengths, 0, stripLengths.length);
    }

    Object3D duplicateObject() {
        return new TriangleStripArray(firstIndex, stripLengths);
    }
}
