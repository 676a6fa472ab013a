// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public abstract class Object3D {
    Object3D() {
    }

    /** Nothing is animated here, so the state stays valid indefinitely. */
    public int animate(int worldTime) {
        return Integer.MAX_VALUE;
    }

    /** Nodes are copied with their descendants; referenced components are shared, not copied. */
    public final Object3D duplicate() {
        return duplicateObject();
    }

    abstract Object3D duplicateObject();
}
