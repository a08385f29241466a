/*
 * Walks a view tree depth-first and clears the drawable of every ImageView, leaving other views
 * untouched.
 */
package com.lanririo.guimi.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageUtils {

    /** Lets go of the images shown in the view and everything under it. */
    public static void releaseImages(View view) {
        // Recursion goes only through ViewGroups; an ImageView ends its branch.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseImages(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
