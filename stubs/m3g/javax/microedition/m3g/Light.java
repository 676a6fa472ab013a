// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Light extends Node {
    private int color = 0x00FFFFFF;

    public Light() {
    }

    /** The high byte is ignored. */
    public void setColor(int RGB) {
        color = RGB & 0x00FFFFFF;
    }

    Object3D duplicateObject() {
        Light copy = new Light();
        copyTransformableTo(copy);
        copy.color = color;
        return copy;
    }
}
