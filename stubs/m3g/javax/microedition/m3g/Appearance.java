// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    /** Number of texturing units this stand-in reports (JSR 184 requires at least one). */
    private static final int TEXTURE_UNITS = 2;

    private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Material material;

    public Appearance() {
    }

    public void setTexture(int index, Texture2D texture) {
        textures[checkUnit(index)] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[checkUnit(index)];
    }

    private static int checkUnit(int index) {
        if (index < 0 || index >= TEXTURE_UNITS) {
            throw new IndexOutOfBoundsException();
        }
        return index;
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

    /** The copy refers to the same textures, modes and material. */
    Object3D duplicateObject() {
        Appearance copy = new Appearance();
        System.arraycopy(textures, 0, copy.textures, 0, TEXTURE_UNITS);
        copy.compositingMode = compositingMode;
        copy.polygonMode = polygonMode;
        copy.material = material;
        return copy;
    }
}
