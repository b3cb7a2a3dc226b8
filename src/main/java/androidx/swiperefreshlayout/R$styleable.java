/*
 * Declares the SwipeRefreshLayout attribute array and the index of its only attribute within it.
 */
package androidx.swiperefreshlayout;

public final class R$styleable {
	public static final int[] SwipeRefreshLayout = {0x7f0403d5};
	public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 0;
}
