/*
 * Mutable float 3-vector with in-place set and normalize, and a static cross product.
 */
package app.model;

public final class Vector3 {
    public float x, y, z;

    public final void set(float px, float py, float pz) {
        x = px;
        y = py;
        z = pz;
    }

    /**
     * A zero vector stays zero.
     */
    public final void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    /**
     * Writes a × b into out, e.g. x × y = (0, 0, 1).
     */
    public static void cross(Vector3 a, Vector3 b, Vector3 out) {
        out.set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
}
