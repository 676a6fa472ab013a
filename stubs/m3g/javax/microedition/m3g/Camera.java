// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Camera extends Node {
    private float fovy = 0.0f, aspectRatio = 0.0f, near = 0.0f, far = 0.0f;

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0.0f || fovy >= 180.0f || aspectRatio <= 0.0f || near <= 0.0f || far <= 0.0f) {
            throw new IllegalArgumentException();
        }
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    Object3D duplicateObject() {
        Camera copy = new Camera();
        copyTransformableTo(copy);
        copy.fovy = fovy;
        copy.aspectRatio = aspectRatio;
        copy.near = near;
        copy.far = far;
        return copy;
    }
}
