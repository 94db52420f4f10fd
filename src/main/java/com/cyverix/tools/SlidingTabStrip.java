/*
 * Draws the decorations of a horizontal row of tab views: a colored indicator under the selected
 * tab, a thin border along the bottom and short vertical dividers between tabs. Callers report
 * scrolling through setScrollPosition, and onDraw slides the indicator and blends its color
 * between the current tab and the next one by the reported offset. Colors come from a custom
 * TabColorizer when one is set, otherwise from the built-in SimpleTabColorizer, whose defaults
 * derive from the theme's foreground color.
 */
package com.cyverix.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    /**
     * Alpha values applied to the theme foreground color to get the default bottom border and
     * divider colors.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
    /**
     * Thicknesses are in density-independent pixels and are converted to whole pixels in the
     * constructor.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;


    private static final float DEFAULT_DIVIDER_THICKNESS_DIPS = 1.0f;


    private final int defaultBottomBorderColor;

    private final Paint selectedIndicatorPaint;
    private final Paint dividerPaint;
    private final Paint bottomBorderPaint;

    /**
     * Fraction of the strip height used for each divider; onDraw clamps it to 0..1.
     */
    private final float dividerHeightRatio;


    private final int bottomBorderThickness;
    private final int selectedIndicatorThickness;

    /**
     * Color sets cycle by tab position: with two colors, tab 3 uses index 3 % 2 = 1. The arrays
     * are kept as passed in, not copied.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;

        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }

    private int selectedPosition;
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing that flag lets this strip draw its
        // indicator, border and dividers.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's foreground color so the default border and divider colors match the
        // theme.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        defaultBottomBorderColor = withAlpha(themeForegroundColor,
                DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor,
                DEFAULT_DIVIDER_COLOR_ALPHA));

        // Dips times density, truncated: 2 dips at density 1.5 gives 3 px.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        // No color yet: it is set on every draw, since it depends on the selected tab and the
        // scroll offset.
        selectedIndicatorPaint = new Paint();

        dividerHeightRatio = 0.5f ;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
    }

    /**
     * position is the tab the indicator starts from and positionOffset the fraction it has moved
     * toward the next tab; invalidate schedules a redraw.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Setting plain colors drops any custom colorizer so the defaults take effect;
     * setIndicatorColors below does the same.
     */
    void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    void setIndicatorColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Example: height 48 px and ratio 0.5 give 24 px dividers; separatorTop is then (48 - 24)
        // / 2 = 12, which centers them.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;


        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates only while moving and not on the last tab, since there is no next view
            // to move toward.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so the next tab's color
                    // takes over as the offset grows.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear blend of the edges: left 0 moving toward a next left of 100 at offset
                // 0.25 gives 25.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }
            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }
        // The bottom border spans the full width and is drawn after the indicator, so it lies on
        // top where they overlap.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider at the right edge of each tab except the last, colored by tab index.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop,
                    child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }


    /**
     * Channel-wise mix: red 200 and 100 at ratio 0.25 gives 0.25*200 + 0.75*100 = 125. Alpha is
     * dropped, so the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Keeps the RGB channels of color and replaces its alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
