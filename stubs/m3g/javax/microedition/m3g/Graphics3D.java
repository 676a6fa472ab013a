// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/**
 * Keeps only whether a target and a camera are set, and throws as JSR 184 does when rendering
 * without them or binding twice; rendering draws nothing.
 */
public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private Camera camera;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("Graphics3D already has a rendering target");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
    }

    public void resetLights() {
    }

    /**
     * Always 0 here; JSR 184 returns each added light's own index.
     */
    public int addLight(Light light, Transform transform) {
        return 0;
    }

    public void render(Node node, Transform transform) {
        if (target == null) {
            throw new IllegalStateException("No rendering target");
        }
        if (camera == null) {
            throw new IllegalStateException("No current camera");
        }
    }
}
