/*
 * Adds a way to recolor the speed dial's main floating action button at runtime, tinting it one
 * solid color.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

public class CustomFabSpeedDial extends FabSpeedDial {
    public CustomFabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the button's background tint, so this color stays until the next call.
     */
    public void setFabColor(int color){
        fab.setBackgroundTintList(createColorStateList(color));
    }

    /**
     * Every state entry gets the same color, so the button looks identical whether enabled,
     * disabled or pressed.
     */
    private ColorStateList createColorStateList(int defaultColor) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        // One color per state set, in the same order as states.
        final int[] colors = new int[]{
                defaultColor,
                defaultColor,
                defaultColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }
}
