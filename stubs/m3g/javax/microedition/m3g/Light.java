// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** Nothing is lit, so the colour is not kept. */
public class Light extends Node {
    public Light() {
    }

    public void setColor(int RGB) {
    }

    Object3D duplicateObject() {
        Light copy = new Light();
        copyTransformableTo(copy);
        return copy;
    }
}
