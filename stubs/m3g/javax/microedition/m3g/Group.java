// Stand-in for JSR 184 (javax.microedition.m3g) written for this project: it draws nothing
// and holds only the members the game calls, with the JSR 184 signatures.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public Group() {
    }

    /**
     * JSR 184 throws IllegalArgumentException for a child that already has a parent, is a World,
     * or is this group or an ancestor of it; this stub adds any of them.
     */
    public void addChild(Node child) {
        children.addElement(child);
        child.parent = this;
    }

    /** A null node or a node that is not a child of this group is ignored. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    Object3D duplicateObject() {
        Group copy = new Group();
        copyGroupTo(copy);
        return copy;
    }

    void copyGroupTo(Group copy) {
        copyTransformableTo(copy);
        for (int i = 0; i < children.size(); i++) {
            copy.addChild((Node) ((Node) children.elementAt(i)).duplicate());
        }
    }
}
