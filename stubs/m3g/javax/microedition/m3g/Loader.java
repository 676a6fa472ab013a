// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

import java.io.IOException;

/**
 * Accepts any data that starts with the 12-byte JSR 184 file identifier and, ignoring the rest,
 * returns a fresh World > Group > Mesh tree (the World first in the array).
 */
public class Loader {
    private static final byte[] FILE_IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private Loader() {
    }

    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data.length - offset < FILE_IDENTIFIER.length) {
            throw new IOException("Not an M3G file");
        }
        for (int i = 0; i < FILE_IDENTIFIER.length; i++) {
            if (data[offset + i] != FILE_IDENTIFIER[i]) {
                throw new IOException("Not an M3G file");
            }
        }

        Appearance appearance = new Appearance();
        appearance.setCompositingMode(new CompositingMode());
        appearance.setPolygonMode(new PolygonMode());
        appearance.setMaterial(new Material());
        Mesh mesh = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), appearance);

        Group group = new Group();
        group.addChild(mesh);
        World world = new World();
        world.addChild(group);
        return new Object3D[] { world };
    }
}
