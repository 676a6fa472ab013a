// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;
    private final Appearance appearance;

    /** A single submesh; appearance may be null. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    /**
     * Both getters ignore index here; JSR 184 throws IndexOutOfBoundsException for any index but 0
     * on a single-submesh Mesh.
     */
    public Appearance getAppearance(int index) {
        return appearance;
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submesh;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    Object3D duplicateObject() {
        Mesh copy = new Mesh(vertices, submesh, appearance);
        copyTransformableTo(copy);
        return copy;
    }
}
