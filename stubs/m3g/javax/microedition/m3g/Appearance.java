// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Material material;

    public Appearance() {
    }

    /** Nothing is drawn, so the texture is not kept. */
    public void setTexture(int index, Texture2D texture) {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /** The copy refers to the same modes and material. */
    Object3D duplicateObject() {
        Appearance copy = new Appearance();
        copy.compositingMode = compositingMode;
        copy.polygonMode = polygonMode;
        copy.material = material;
        return copy;
    }
}
