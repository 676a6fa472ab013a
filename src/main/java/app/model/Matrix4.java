/*
 * Holds a 4x4 float matrix in row-major order, with translation in elements 3, 7 and 11, behind an
 * int API in fixed point where 4096 means 1.0. Translate, rotate, scale and multiply load the
 * elements into a shared static M3G Transform, post-multiply there and copy the result back.
 * Invert and lookAt write the elements directly. All instances share the static scratch objects,
 * so calls from different threads must not overlap.
 */
package app.model;

public final class Matrix4 {
    public float[] elements;
    private static javax.microedition.m3g.Transform tempTransform = new javax.microedition.m3g.Transform();
    public static float[] tmp = new float[12];
    
    private static Vector3 tmpA = new Vector3();
    private static Vector3 tmpB = new Vector3();
    private static Vector3 tmpC = new Vector3();
    private static Vector3 tmpD = new Vector3();
    private static javax.microedition.m3g.Transform tempTransform2 = new javax.microedition.m3g.Transform();
    
    public Matrix4() {
        init();
    }
    
    /**
     * Fills the top three rows, row by row, from fixed-point values; the bottom row keeps the
     * identity's 0, 0, 0, 1 from init.
     */
    public Matrix4(int p0, int p1, int p2, int p3, 
                   int p4, int p5, int p6, int p7, 
                   int p8, int p9, int p10, int p11) {
        init();
        setElement(0,  p0);
        setElement(1,  p1);
        setElement(2,  p2);
        setElement(3,  p3);
        setElement(4,  p4);
        setElement(5,  p5);
        setElement(6,  p6);
        setElement(7,  p7);
        setElement(8,  p8);
        setElement(9,  p9);
        setElement(10, p10);
        setElement(11, p11);
    }
   
    
    private void init() {
        elements = new float[16];
        setIdentity();
    }
    
    public final void setIdentity() {
        elements[0]  = 1; elements[1]  = 0; elements[2]  = 0; elements[3]  = 0;
        elements[4]  = 0; elements[5]  = 1; elements[6]  = 0; elements[7]  = 0;
        elements[8]  = 0; elements[9]  = 0; elements[10] = 1; elements[11] = 0;
        elements[12] = 0; elements[13] = 0; elements[14] = 0; elements[15] = 1;
    }

    public final void translate(int x, int y, int z) {
        tempTransform.set(elements);
        tempTransform.postTranslate(x / 4096.0f, y / 4096.0f, z / 4096.0f);
        tempTransform.get(elements);
    }
    
    public final void rotate(int x, int y, int z, int angle) {
        tempTransform.set(elements);
        // The angle is a fraction of a full turn scaled by 4096, so 1024 gives 90 degrees.
        tempTransform.postRotate((360.0f * angle) / 4096.0f, x / 4096.0f, y / 4096.0f, z / 4096.0f);
        tempTransform.get(elements);
    }
    
    public final void scale(int x, int y, int z) {
        tempTransform.set(elements);
        tempTransform.postScale(x / 4096.0f, y / 4096.0f, z / 4096.0f);
        tempTransform.get(elements);
    }
    
    public final void invert() {
        // Copies the top three rows first, because every output below reads original values that
        // the in-place writes would overwrite.
        System.arraycopy(elements, 0, tmp, 0, 12);

        elements[0] = tmp[0];  elements[1] = tmp[4]; elements[2] = tmp[8];
        elements[4] = tmp[1];  elements[5] = tmp[5]; elements[6] = tmp[9];
        elements[8] = tmp[2];  elements[9] = tmp[6]; elements[10] = tmp[10];

        // This is the inverse only for a rigid matrix: the rotation is transposed and the new
        // translation is minus that transpose times the old one, so a pure translation by (1, 2,
        // 3) becomes (-1, -2, -3).
        elements[3] = -(tmp[0] * tmp[3] + tmp[4] * tmp[7] + tmp[8] * tmp[11]);
        elements[7] = -(tmp[1] * tmp[3] + tmp[5] * tmp[7] + tmp[9] * tmp[11]);
        elements[11] = -(tmp[2] * tmp[3] + tmp[6] * tmp[7] + tmp[10] * tmp[11]);

        elements[12] = elements[13] = elements[14] = 0;
        elements[15] = 1;
    }
    
    public final void set(Matrix4 a) {
        System.arraycopy(a.elements, 0, elements, 0, 16);
    }
    
    /**
     * Builds a camera-to-world basis: the third column points from eye to target, and the
     * translation is the eye position.
     */
    public final void lookAt(int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ, int upX, int upY, int upZ) {
        tmpC.set(upX, upY, upZ);
        // tmpD points from the target back to the eye; up must not be parallel to it, or the cross
        // products below have zero length.
        tmpD.set(-(targetX - eyeX),
            -(targetY - eyeY),
            -(targetZ - eyeZ));
        tmpD.normalize();
        tmpC.normalize();

        Vector3.cross(tmpD, tmpC, tmpA);
        tmpA.normalize();
        Vector3.cross(tmpA, tmpD, tmpB);
        tmpB.normalize();

        // Example: eye at the origin, target (0, 0, -4096) and up (0, 4096, 0) give columns (-1,
        // 0, 0), (0, 1, 0) and (0, 0, -1); the bottom row is left as it was.
        elements[0] = tmpA.x;
        elements[4] = tmpA.y;
        elements[8] = tmpA.z;
        elements[1] = tmpB.x;
        elements[5] = tmpB.y;
        elements[9] = tmpB.z;
        elements[2] = -tmpD.x;
        elements[6] = -tmpD.y;
        elements[10] = -tmpD.z;
        // The axis columns are unit length, but the eye position is converted from fixed point.
        elements[3] = eyeX / 4096.0f;
        elements[7] = eyeY / 4096.0f;
        elements[11] = eyeZ / 4096.0f;
    }
    
    public final void multiply(Matrix4 otherModelView) {
        tempTransform.set(elements);
        // A second scratch transform holds the other matrix, so the result is this times other.
        tempTransform2.set(otherModelView.elements);
        tempTransform.postMultiply(tempTransform2);
        tempTransform.get(elements);        
    }
    
    public final void setElement(int index, int value) {
        elements[index] = value / 4096.0f;
    }
    
    public final int getElement(int index) {
        // The cast truncates toward zero, so 0.5 returns 2048 and tiny negatives return 0.
        return (int)((elements[index]) * 4096.0f);
    }
    
    public final String toString() {
        // Prints only the top three rows, as fixed-point ints.
        return "" + getElement(0) + "\t" + getElement(1) + "\t" + getElement(2) + "\t" + getElement(3) + "\n" +
               getElement(4) + "\t" + getElement(5) + "\t" + getElement(6) + "\t" + getElement(7) + "\n" +
               getElement(8) + "\t" + getElement(9) + "\t" + getElement(10) + "\t" + getElement(11) + "\n";
    }
}
