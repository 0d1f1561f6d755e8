package unnamed;

/**
 * The container at the root of a scene: its bounds are its own, so a parent container does not
 * recompute them (see {@link ContainerNode#reBounds()}).
 */
public class RootSceneContainer extends ContainerNode {
}
