// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color = 0x00000000;

    public Background() {
    }

    public void setColor(int ARGB) {
        color = ARGB;
    }

    Object3D duplicateObject() {
        Background copy = new Background();
        copy.color = color;
        return copy;
    }
}
