/*
 * Horizontal scroll view that handles touches only while its child is wider than itself. Otherwise
 * it consumes nothing and the event is left to other views.
 */
package fr.velnerel.androkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import fr.velnerel.androkit.log.OKLog;

public class HorizontalScrollViewForListView extends HorizontalScrollView {

    private static final String logTag = HorizontalScrollViewForListView.class.getSimpleName();

    public HorizontalScrollViewForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewForListView(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stays false when no scrolling is possible, so the touch is reported as unconsumed.
        boolean consumed = false;
        // Only scroll horizontally when the content is wider than the view
        if (getChildAt(0).getWidth() > getWidth() && ev != null) {
            if (OKLog.debugEnabled) Log.d(logTag, "onTouchEvent " + ev.getAction());
            // For example, a 900 px child in a 600 px view passes the test, so the event reaches
            // the normal scroll handling and its result is returned.
            consumed = super.onTouchEvent(ev);
        }
        return consumed;
    }


}
