package com.hd.desktop.beauty.stockings.girl;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the ImageView is tapped with a single
 * tap.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will only receive a callback if
     * the user taps on the actual photo, tapping on 'whitespace' will be ignored.
     *
     * @param view
     *          - View the user tapped.
     * @param x
     *          - where the user tapped from the left of the ImageView, as percentage of the
     *          ImageView width.
     * @param y
     *          - where the user tapped from the top of the ImageView, as percentage of the
     *          ImageView height.
     */
    void onViewTap(View view, float x, float y);

}
