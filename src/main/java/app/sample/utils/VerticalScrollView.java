package app.sample.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Lets child views keep a drag whenever the total horizontal movement so far is larger than the
 * total vertical movement; otherwise the ScrollView decides as usual.
 */
public class VerticalScrollView extends ScrollView {
    private float lastX;
    private float lastY;
    private float totalHorizontalMovement;
    private float totalVerticalMovement;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalHorizontalMovement = 0;
                totalVerticalMovement = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                // Movement is summed step by step rather than measured from the start. For
                // example, moves from (0,0) to (6,2) to (10,5) total 10 horizontal and 5 vertical,
                // so the children keep the drag.
                totalHorizontalMovement += Math.abs(currentX - lastX);
                totalVerticalMovement += Math.abs(currentY - lastY);
                lastX = currentX;
                lastY = currentY;
                if (totalHorizontalMovement > totalVerticalMovement) {
                    // Horizontal movement dominates, let children handle it
                    return false;
                }
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
