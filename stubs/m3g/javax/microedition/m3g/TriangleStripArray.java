// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is drawn, so the strips are not kept. */
public class TriangleStripArray extends IndexBuffer {
    /**
     * Both arguments are ignored here; JSR 184 throws for null strip lengths or a strip shorter
     * than 3.
     */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }

    Object3D duplicateObject() {
        return new TriangleStripArray(0, null);
    }
}
