/*
 * Decides, once per gesture, whether a horizontal drag should stay with a child or be handed to
 * the ScrollView's own interception. The start point is recorded on down. On each move, the drag
 * goes to the child if its horizontal distance from the start exceeds both the touch slop and the
 * vertical distance. Up or cancel clears the flag.
 */
package app.sample.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * By default a ScrollView will swallow all future touch events after detecting a vertical scroll.
 * This custom ScrollView is a solution to allow children with horizontal scrolling
 * to intercept the touch events and scroll horizontally.
 */
public class NestedScrollingParentScrollView extends ScrollView {

    /**
     * Once true, every later event in the gesture is left to the child until up or cancel.
     */
    private boolean childHandlingTouch = false;

    /**
     * Minimum horizontal travel in pixels before a drag counts as horizontal, taken from the
     * device's scaled touch slop.
     */
    private int touchSlop = 0;

    private float initialX = 0;

    private float initialY = 0;

    public NestedScrollingParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    /**
     * Measures straight-line distance from the down point, truncated to whole pixels.
     */
    private Integer horizontalDistance(MotionEvent ev) {
        return (int) (Math.abs(initialX - ev.getX()));
    }

    private Integer verticalDistance(MotionEvent ev) {
        return (int) (Math.abs(initialY - ev.getY()));
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    private void setOriginalMotionEvent(MotionEvent ev) {
        initialX = ev.getX();
        initialY = ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                childHandlingTouch = false;

                setOriginalMotionEvent(ev);

                if (childHandlingTouch) {
                    return false;
                } else {
                    Integer horizontalDistance = horizontalDistance(ev);
                    Integer verticalDistance = verticalDistance(ev);
                    if (horizontalDistance > touchSlop && (horizontalDistance > verticalDistance)) {
                        childHandlingTouch = true;
                        return false;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (childHandlingTouch) {
                    return false;
                } else {
                    Integer horizontalDistance = horizontalDistance(ev);
                    Integer verticalDistance = verticalDistance(ev);
                    // For example, with a slop of 8, moving from (100,200) to (115,204) gives 15
                    // horizontal and 4 vertical, so the child keeps the gesture.
                    if (horizontalDistance > touchSlop && (horizontalDistance > verticalDistance)) {
                        childHandlingTouch = true;
                        return false;
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                childHandlingTouch = false;
                return false;

            default:
                break;
        }

        // Any gesture not claimed by a child falls through to normal ScrollView interception,
        // which may start a vertical scroll.
        return super.onInterceptTouchEvent(ev);
    }
}
