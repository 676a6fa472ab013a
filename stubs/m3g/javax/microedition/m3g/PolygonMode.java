// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;

    private int shading = SHADE_SMOOTH;
    private boolean localCameraLighting = false;

    public PolygonMode() {
    }

    public void setShading(int mode) {
        if (mode != SHADE_FLAT && mode != SHADE_SMOOTH) {
            throw new IllegalArgumentException();
        }
        shading = mode;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCameraLighting = enable;
    }

    Object3D duplicateObject() {
        PolygonMode copy = new PolygonMode();
        copy.shading = shading;
        copy.localCameraLighting = localCameraLighting;
        return copy;
    }
}
