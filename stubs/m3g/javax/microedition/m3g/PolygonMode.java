// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is drawn, so the modes set are not kept. */
public class PolygonMode extends Object3D {
    public static final int SHADE_FLAT = 164;

    public PolygonMode() {
    }

    /**
     * Any mode is accepted here; JSR 184 throws IllegalArgumentException for an unknown one.
     */
    public void setShading(int mode) {
    }

    public void setLocalCameraLightingEnable(boolean enable) {
    }

    Object3D duplicateObject() {
        return new PolygonMode();
    }
}
