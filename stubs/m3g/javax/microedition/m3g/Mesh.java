// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer[] submeshes;
    private final Appearance[] appearances;

    /** appearance may be null. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) {
            throw new NullPointerException();
        }
        this.vertices = vertices;
        this.submeshes = new IndexBuffer[] { submesh };
        this.appearances = new Appearance[] { appearance };
    }

    public Appearance getAppearance(int index) {
        return appearances[checkIndex(index)];
    }

    public IndexBuffer getIndexBuffer(int index) {
        return submeshes[checkIndex(index)];
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    private int checkIndex(int index) {
        if (index < 0 || index >= submeshes.length) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }

    Object3D duplicateObject() {
        Mesh copy = new Mesh(vertices, submeshes[0], appearances[0]);
        copyTransformableTo(copy);
        return copy;
    }
}
