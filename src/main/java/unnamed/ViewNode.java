/*
 * The base node of a view tree, holding a parent link, a viewport size set from outside and a
 * bounds size derived from it. Callers set the viewport and then call reBounds(); until then both
 * bounds are 0.
 */
package unnamed;

import android.graphics.Canvas;

/**
 * A node of a view tree: it knows its parent, the viewport it is given and the bounds it takes
 * inside it. A plain node draws nothing and fills its viewport.
 */
public class ViewNode {

    private ViewNode parent;

    /**
     * Set only by setViewPortSize; changing it does not move the bounds until reBounds() runs
     * again.
     */
    private int viewPortWidth;
    private int viewPortHeight;

    private int boundsWidth;
    private int boundsHeight;

    public ViewNode getParent() {
        return parent;
    }

    public void setParent(ViewNode parent) {
        this.parent = parent;
    }

    /**
     * Detaches the node from its parent.
     */
    public void dispose() {
        // Only the parent link is cleared; the viewport and bounds sizes keep their last values.
        parent = null;
    }

    /**
     * Draws the node on the canvas; a plain node has nothing to draw.
     */
    public void onRender(Canvas g) {
    }

    public void setViewPortSize(int width, int height) {
        viewPortWidth = width;
        viewPortHeight = height;
    }

    public int getViewPortWidth() {
        return viewPortWidth;
    }

    public int getViewPortHeight() {
        return viewPortHeight;
    }

    /**
     * Recomputes the bounds from the viewport: a plain node takes the whole viewport.
     */
    public void reBounds() {
        boundsWidth = viewPortWidth;
        boundsHeight = viewPortHeight;
    }

    public int getBoundsWidth() {
        return boundsWidth;
    }

    public int getBoundsHeight() {
        return boundsHeight;
    }
}
