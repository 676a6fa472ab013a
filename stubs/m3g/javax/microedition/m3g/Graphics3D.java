// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Keeps the binding, camera, light and viewport state; rendering draws nothing. */
public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private Camera camera;
    private final Transform cameraTransform = new Transform();
    private final Vector lights = new Vector();
    private final Vector lightTransforms = new Vector();

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Only a javax.microedition.lcdui.Graphics is accepted; the viewport becomes its clip area. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("Graphics3D already has a rendering target");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException();
        }
        Graphics g = (Graphics) target;
        this.target = target;
        viewportX = g.getClipX();
        viewportY = g.getClipY();
        viewportWidth = g.getClipWidth();
        viewportHeight = g.getClipHeight();
    }

    /** With no target bound the call is silently ignored, as JSR 184 specifies. */
    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** camera may be null (no camera); a null transform means identity; it must be invertible. */
    public void setCamera(Camera camera, Transform transform) {
        Transform t = new Transform();
        if (transform != null) {
            t.set(transform);
            Transform check = new Transform();
            check.set(t);
            check.invert();
        }
        this.camera = camera;
        cameraTransform.set(t);
    }

    public void resetLights() {
        lights.removeAllElements();
        lightTransforms.removeAllElements();
    }

    /** Returns the index of the added light; a null transform means identity. */
    public int addLight(Light light, Transform transform) {
        if (light == null) {
            throw new NullPointerException();
        }
        Transform t = new Transform();
        if (transform != null) {
            t.set(transform);
        }
        lights.addElement(light);
        lightTransforms.addElement(t);
        return lights.size() - 1;
    }

    /** node must be a Mesh or Group (World included); a camera must be set. Draws nothing. */
    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            throw new IllegalStateException("No rendering target");
        }
        if (!(node instanceof Mesh) && !(node instanceof Group)) {
            throw new IllegalArgumentException();
        }
        if (camera == null) {
            throw new IllegalStateException("No current camera");
        }
    }
}
