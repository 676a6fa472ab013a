package app.model;

/**
 * Positioned node with its own transform matrix.
 */
public class SceneNode {
    /**
     * Scales X and Z by -1, which is a 180-degree turn about Y.
     */
    public static Matrix4 flipMatrix = new Matrix4(-4096, 0, 0, 0, 
                                                       0, 4096, 0, 0, 
                                                       0, 0, -4096, 0);
    public Matrix4 transform = new Matrix4();

    public int posX, posY, posZ;
    
    /**
     * The fourth argument is ignored, and transform starts as identity.
     */
    public SceneNode(int x, int y, int z, int unused) {
        posX = x;
        posY = y;
        posZ = z;
    }
    
    /**
     * Pushes this node's position to the engine; setPosition does so only for the current node.
     */
    public final void apply() {
        Engine.applyPosition(posX, posY, posZ);
    }
    
    public final void setPosition(int px, int py, int pz, int unused) {
        posX = px;
        posY = py;
        posZ = pz;
        // The engine is updated only when this node is current; other nodes apply their position
        // later through apply().
        if (this == Engine.current()) 
            Engine.applyPosition(px, py, pz);
    }
    
    /**
     * Leaves modelMatrix holding the inverse of transform*flip, as used by view matrices; rigid
     * transforms only.
     */
    public final void pushMatrices() {
        Engine.modelMatrix.set(transform);
        // The flip is its own inverse, so after invert() this holds flip times the inverse of
        // transform.
        Engine.modelMatrix.multiply(flipMatrix);
        Engine.modelMatrix.invert();
    }

}
