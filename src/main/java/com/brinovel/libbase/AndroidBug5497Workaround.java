/*
 * Keeps a view sized to the window's visible area as the soft keyboard opens and closes. Building
 * an instance hooks a global-layout listener onto the view. On every layout pass that listener
 * compares the visible frame's bottom and the root view's height with the values stored from the
 * last resize. When either has changed, it rewrites the view's FrameLayout height and requests a
 * new layout. A separate static helper converts dp to pixels.
 */
package com.brinovel.libbase;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the given view to the visible window area when the soft keyboard shows or hides.
 */
public class AndroidBug5497Workaround

{
    /**
     * The listener registered in the constructor holds the new instance, so the caller does not
     * need to keep a reference.
     */
    public static void assistActivity(View view) {
        new AndroidBug5497Workaround(view);
    }
    private View mChildOfContent;
    private int usableHeightPrevious;
    private int viewHightPreviois;
    private FrameLayout.LayoutParams frameLayoutParams;
    private AndroidBug5497Workaround(View view) {
        mChildOfContent = view;
        // The view's layout params must be FrameLayout.LayoutParams, or this cast throws
        // ClassCastException.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        int viewHight = mChildOfContent.getRootView().getHeight();
        // usableHeightPrevious and viewHightPreviois both start at 0, so the first layout pass
        // always resizes; later passes resize only when the visible bottom or the root height has
        // moved.
        if (usableHeightNow != usableHeightPrevious || isNeedRequestLayout(viewHight,viewHightPreviois)) {
            viewHightPreviois = viewHight;
            int heightDifference = viewHight - usableHeightNow;
            // A gap of more than a quarter of the root height counts as a keyboard. With a root of
            // 2000 and a visible bottom of 1200, the gap of 800 exceeds 500, so the height becomes
            // 1200; with a bottom of 1900, the gap of 100 restores the full 2000.
            if (heightDifference > (viewHight / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = viewHight - heightDifference;
            } else {
                // keyboard probably just became hidden

                frameLayoutParams.height = viewHight;

            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // This returns the bottom coordinate of the visible frame, not its height, so any inset
        // above the frame stays in the value.
        return r.bottom;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns true exactly when the two heights differ.
     */
    public static boolean isNeedRequestLayout(int h1, int h2) {
        if (h1 != h2) {
            return true;
        }
        return false;
    }
}
