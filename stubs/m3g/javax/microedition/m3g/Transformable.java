// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final Transform transform = new Transform();

    Transformable() {
    }

    /** A null transform sets the identity. */
    public void setTransform(Transform transform) {
        // No check here; JSR 184 throws IllegalArgumentException when a Node gets a matrix whose
        // bottom row is not 0 0 0 1.
        if (transform == null) {
            this.transform.setIdentity();
        } else {
            this.transform.set(transform);
        }
    }

    /** Only the general matrix component is settable here, so the composite is that matrix. */
    public void getCompositeTransform(Transform transform) {
        transform.set(this.transform);
    }

    void copyTransformableTo(Transformable copy) {
        copy.transform.set(transform);
    }
}
