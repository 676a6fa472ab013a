// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    IndexBuffer() {
    }
}
