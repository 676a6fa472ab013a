// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

/** A 4x4 float matrix stored row by row; the post* methods multiply on the right. */
public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /**
     * A matrix array shorter than 16 makes System.arraycopy throw IndexOutOfBoundsException in
     * this stub, unlike JSR 184, which throws IllegalArgumentException.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    /**
     * A target array shorter than 16 gives IndexOutOfBoundsException here, not the
     * IllegalArgumentException of JSR 184.
     */
    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        postMultiply(transform.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] {
            1, 0, 0, tx,
            0, 1, 0, ty,
            0, 0, 1, tz,
            0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[] {
            sx, 0, 0, 0,
            0, sy, 0, 0,
            0, 0, sz, 0,
            0, 0, 0, 1 });
    }

    /** Rotates by angle degrees counter-clockwise about the axis (ax, ay, az), which is normalised first. */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0f) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f) {
            throw new IllegalArgumentException();
        }
        float x = ax / len, y = ay / len, z = az / len;
        double rad = angle * (Math.PI / 180.0);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;
        postMultiply(new float[] {
            x * x * t + c,     x * y * t - z * s, x * z * t + y * s, 0,
            y * x * t + z * s, y * y * t + c,     y * z * t - x * s, 0,
            z * x * t - y * s, z * y * t + x * s, z * z * t + c,     0,
            0, 0, 0, 1 });
    }

    private void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * b[k * 4 + col];
                }
                r[row * 4 + col] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    /** Inverts in place (Gauss-Jordan with partial pivoting); ArithmeticException if singular. */
    void invert() {
        // invert is package-private in this stub, whereas JSR 184 makes it public.
        float[] a = new float[16];
        System.arraycopy(m, 0, a, 0, 16);
        float[] inv = new float[16];
        for (int i = 0; i < 16; i++) {
            inv[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0.0f) {
                throw new ArithmeticException("Transform is not invertible");
            }
            if (pivot != col) {
                for (int k = 0; k < 4; k++) {
                    float tmp = a[col * 4 + k]; a[col * 4 + k] = a[pivot * 4 + k]; a[pivot * 4 + k] = tmp;
                    tmp = inv[col * 4 + k]; inv[col * 4 + k] = inv[pivot * 4 + k]; inv[pivot * 4 + k] = tmp;
                }
            }
            float p = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= p;
                inv[col * 4 + k] /= p;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col) {
                    float f = a[row * 4 + col];
                    if (f != 0.0f) {
                        for (int k = 0; k < 4; k++) {
                            a[row * 4 + k] -= f * a[col * 4 + k];
                            inv[row * 4 + k] -= f * inv[col * 4 + k];
                        }
                    }
                }
            }
        }
        System.arraycopy(inv, 0, m, 0, 16);
    }
}
