package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * A view node that can contain child nodes
 */
public class ContainerNode extends ViewNode {
    protected ArrayList<ViewNode> children = new ArrayList<ViewNode>();

    /**
     * Updates the tree
     */
    public void updateTree() {
        // Bounds are recomputed first; reBounds already recurses through the children, so nested
        // containers get their bounds updated again below.
        reBounds();

        if (children != null) {
            final int count = children.size();

            for (int i = 0; i < count; i++) {
                final ViewNode child = children.get(i);

                if (child instanceof ContainerNode) {
                    final ContainerNode container = (ContainerNode) child;
                    container.updateTree();
                }
            }
        }
    }

    /**
     * Walks up the parent chain and returns the outermost root scene
     * container found among this node and its ancestors, or null if none.
     */
    public RootSceneContainer findAncestorContainer() {
        ViewNode ancestor = getParent();
        // The node itself counts when it is a root scene container, but any ancestor found further
        // up replaces it, so the outermost one wins.
        RootSceneContainer rootSceneContainer = (this instanceof RootSceneContainer ? (RootSceneContainer) this : null);

        while (ancestor != null) {
            final ViewNode parentAncestor = ancestor.getParent();

            if (ancestor instanceof RootSceneContainer) {
                rootSceneContainer = (RootSceneContainer) ancestor;
            }

            ancestor = parentAncestor;
        }

        return rootSceneContainer;
    }

    /**
     * remove all children
     */
    public void removeAllChildren() {
        children.clear();
    }

    @Override
    public void dispose() {
        children.clear();
        super.dispose();
    }

    @Override
    public void onRender(final Canvas g) {
        super.onRender(g);

        final int nodes = children.size();
        for (int i = 0; i < nodes; i++) {
            children.get(i).onRender(g);
        }
    }

    @Override
    public void setViewPortSize(final int width, final int height) {
        super.setViewPortSize(width, height);

        final int nodes = children.size();
        for (int i = 0; i < nodes; i++) {
            // Children get this node's viewport after super has applied it, not the raw arguments.
            children.get(i).setViewPortSize(getViewPortWidth(), getViewPortHeight());
        }
    }

    /**
     * Adds a child node to the list of children, detaching it from its
     * previous parent first
     *
     * @param child
     */
    public void addChild(final ViewNode child) {
        // The child is added before it is detached from its old parent. If the old parent is this
        // node, the remove takes out the first matching entry and setParent restores the link. A
        // non-container parent makes the cast fail.
        children.add(child);
        if (child.getParent() != null) {
            ((ContainerNode) child.getParent()).removeChild(child);
        }
        child.setParent(this);
    }

    /**
     * Removes a child node from the list of children
     *
     * @param child
     */
    public void removeChild(final ViewNode child) {
        children.remove(child);
        child.setParent(null);
    }

    @Override
    public void reBounds() {
        super.reBounds();
        if (children == null) {
            return;
        }

        final int count = children.size();
        for (int i = 0; i < count; i++) {
            final ViewNode ch = children.get(i);

            // Each child's viewport becomes this node's bounds size.
            ch.setViewPortSize(getBoundsWidth(), getBoundsHeight());

            // Nested root scene containers keep their own bounds and are not recomputed here.
            if (!(ch instanceof RootSceneContainer)) {
                ch.reBounds();
            }
        }
    }
}
