// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Node extends Transformable {
    Node parent;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    /**
     * Sets transform to the one from this node's coordinates to target's, through their common
     * ancestor. Returns false, leaving transform unchanged, if the nodes are in different trees.
     */
    public boolean getTransformTo(Node target, Transform transform) {
        // A null target gives false here; JSR 184 throws NullPointerException.
        Node common = null;
        for (Node a = this; a != null && common == null; a = a.parent) {
            for (Node b = target; b != null; b = b.parent) {
                if (a == b) {
                    common = a;
                    break;
                }
            }
        }
        if (common == null) {
            return false;
        }
        Transform toCommon = pathTransform(this, common);
        Transform result = pathTransform(target, common);
        result.invert();
        result.postMultiply(toCommon);
        transform.set(result);
        return true;
    }

    /** Product of the composite transforms from just below ancestor down to node. */
    private static Transform pathTransform(Node node, Node ancestor) {
        Vector path = new Vector();
        for (Node n = node; n != ancestor; n = n.parent) {
            path.addElement(n);
        }
        Transform result = new Transform();
        Transform composite = new Transform();
        for (int i = path.size() - 1; i >= 0; i--) {
            ((Node) path.elementAt(i)).getCompositeTransform(composite);
            result.postMultiply(composite);
        }
        return result;
    }
}
