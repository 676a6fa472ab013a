// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is drawn, so the modes set are not kept. */
public class CompositingMode extends Object3D {
    public static final int REPLACE = 68;

    public CompositingMode() {
    }

    /**
     * Any mode passes here; JSR 184 throws for an unknown one.
     */
    public void setBlending(int mode) {
    }

    public void setAlphaThreshold(float threshold) {
    }

    public void setDepthOffset(float factor, float units) {
    }

    public void setDepthTestEnable(boolean enable) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    public void setColorWriteEnable(boolean enable) {
    }

    public void setAlphaWriteEnable(boolean enable) {
    }

    Object3D duplicateObject() {
        return new CompositingMode();
    }
}
