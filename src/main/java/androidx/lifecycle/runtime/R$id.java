/*
 * Holds one generated integer resource id, view_tree_lifecycle_owner, for this package.
 */
package androidx.lifecycle.runtime;

public final class R$id {
	public static final int view_tree_lifecycle_owner = 0x7f090c9c;
}
