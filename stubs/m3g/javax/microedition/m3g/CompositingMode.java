// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private float alphaThreshold = 0.0f;
    private float depthOffsetFactor = 0.0f, depthOffsetUnits = 0.0f;
    private boolean depthTest = true, depthWrite = true, colorWrite = true, alphaWrite = true;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException();
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (!(threshold >= 0.0f && threshold <= 1.0f)) {
            throw new IllegalArgumentException();
        }
        alphaThreshold = threshold;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    Object3D duplicateObject() {
        CompositingMode copy = new CompositingMode();
        copy.blending = blending;
        copy.alphaThreshold = alphaThreshold;
        copy.depthOffsetFactor = depthOffsetFactor;
        copy.depthOffsetUnits = depthOffsetUnits;
        copy.depthTest = depthTest;
        copy.depthWrite = depthWrite;
        copy.colorWrite = colorWrite;
        copy.alphaWrite = alphaWrite;
        return copy;
    }
}
