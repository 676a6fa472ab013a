// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is projected, so the perspective is not kept. */
public class Camera extends Node {
    public Camera() {
    }

    /**
     * Arguments go unchecked here, unlike JSR 184, which rejects bad ones.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }

    Object3D duplicateObject() {
        Camera copy = new Camera();
        copyTransformableTo(copy);
        return copy;
    }
}
