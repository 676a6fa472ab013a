// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;
    public static final int OMNI = 130;
    public static final int SPOT = 131;

    private int color = 0x00FFFFFF;
    private int mode = DIRECTIONAL;

    public Light() {
    }

    /** The high byte is ignored. */
    public void setColor(int RGB) {
        color = RGB & 0x00FFFFFF;
    }

    public void setMode(int mode) {
        if (mode < AMBIENT || mode > SPOT) {
            throw new IllegalArgumentException();
        }
        this.mode = mode;
    }

    Object3D duplicateObject() {
        Light copy = new Light();
        copyTransformableTo(copy);
        copy.color = color;
        copy.mode = mode;
        return copy;
    }
}
