package app.model;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

/**
 * Static facade over M3G's Graphics3D: the camera node, the bound target, and the model matrix
 * of the next model drawn.
 */
public final class Engine {
    public static Matrix4 modelMatrix = new Matrix4();
    /**
     * The only instance, through which setColor reaches the shared lamp.
     */
    public static final Engine light = new Engine();

    private static Graphics3D g3d = Graphics3D.getInstance();
    private static javax.microedition.m3g.Camera view = new javax.microedition.m3g.Camera();
    private static Light lamp = new Light();
    private static Transform transform = new Transform();
    private static Matrix4 eye = new Matrix4();
    private static SceneNode camera;
    private static Model root;
    private static Model pending;
    private static int width = 240;
    private static int height = 320;
    private static boolean depthTest = true;
    private static boolean lit = true;
    private static boolean rendering = false;

    public final void setColor(int r, int g, int b) {
        // Packed as 0xRRGGBB, so each component must stay within 0..255.
        lamp.setColor(r << 16 | g << 8 | b);
    }

    public static void setViewport(int w, int h) {
        width = w;
        height = h;
        // M3G units: 4096 world units make one
        view.setPerspective(60.0f, (float) w / h, 0.1f, 300.0f);
    }

    public static void setCamera(SceneNode node) {
        camera = node;
    }

    public static SceneNode current() {
        return camera;
    }

    // Moves the current camera node's eye
    public static void applyPosition(int x, int y, int z) {
        // Indices 3, 7 and 11 hold the translation of the row-major 4x4 handed to M3G's Transform.
        camera.transform.setElement(3, x);
        camera.transform.setElement(7, y);
        camera.transform.setElement(11, z);
    }

    public static void setRoot(Model model) {
        root = model;
    }

    public static void setDepthTest(boolean on) {
        depthTest = on;
    }

    public static void setLighting(boolean lights) {
        lit = lights;
    }

    public static void setRendering(boolean on) {
        rendering = on;
    }

    public static void bindTarget(Graphics g) {
        g3d.bindTarget(g);
        // Set before anything is drawn so that flush() draws. Cleared again on release.
        rendering = true;
        g3d.setViewport(0, 0, width, height);
        if (camera != null) {
            // lookAt's third column points at the target; an M3G camera looks down -z
            eye.set(camera.transform);
            eye.multiply(SceneNode.flipMatrix);
            transform.set(eye.elements);
        } else {
            transform.setIdentity();
        }
        g3d.setCamera(view, transform);
        // Lights are reset on every bind so the lamp is never added twice.
        g3d.resetLights();
        if (lit) {
            g3d.addLight(lamp, null);
        }
    }

    public static void releaseTarget(Graphics g) {
        rendering = false;
        g3d.releaseTarget();
    }

    // A race frame: the target bound and the scene root (the skybox) drawn first
    public static void beginFrame(Graphics g) {
        bindTarget(g);
        if (root != null) {
            // The root is drawn with an identity animator, at the world origin.
            root.animator.setIdentity();
            root.update();
        }
    }

    public static void endFrame(Graphics g) {
        releaseTarget(g);
    }

    // The podium scene: the models are drawn over the 2D background, then 2D goes on top
    public static void render(Graphics g) {
        // Only binds. Models go through render(Model) and flush() before renderOverlay releases.
        bindTarget(g);
    }

    public static void renderOverlay(Graphics g) {
        releaseTarget(g);
    }

    public static void prepare() {
        pending = null;
        modelMatrix.setIdentity();
    }

    public static void render(Model model) {
        pending = model;
    }

    // Draws the model given to render() with modelMatrix, when a target is bound
    public static void flush() {
        // Outside a bound target the model stays pending until a later flush or prepare().
        if (pending == null || !rendering) {
            return;
        }
        // This changes the mesh's shared appearance, so the setting stays on that mesh for later
        // draws.
        pending.mesh.getAppearance(0).getCompositingMode().setDepthTestEnable(depthTest);
        transform.set(modelMatrix.elements);
        g3d.render(pending.mesh, transform);
        // Cleared so one render() call draws the model once.
        pending = null;
    }
}
