package unnamed;

/**
 * Stand-in for Glide 3's RequestManagerTreeNode (obfuscated name kept): the type of the
 * request-manager fragments' tree node. The fragments' nodes hold no members, so none are declared.
 */
public interface nx {
}
