package app.sample.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.sample.R;

public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Integer.MAX_VALUE marks the expanded state; any other value counts as collapsed.
     */
    private int currentMaxLines = Integer.MAX_VALUE;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public int getMyMaxLines() {
        return currentMaxLines;
    }

    @Override
    public void onClick(View v) {

        final int maxLines = getMyMaxLines();

        // Toggles between fully expanded and three lines, with the icon pointing the way the next
        // tap will go.
        if (maxLines == Integer.MAX_VALUE) {
            // state is maximum currently, so set to minimum
            setMaxLines(3);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);
        } else {
            // state is minimum currently, so set to maximum
            setMaxLines(Integer.MAX_VALUE);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_less_black_24dp);

        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Handle this in post so that the text has been laid out
        // and the correct number of lines can be read
        post(new Runnable() {
            @Override
            public void run() {
                // state is collapsed
                setMaxLines(3);

                if (getLineCount() > 3) {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_expand_more_black_24dp);

                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);

                }
            }
        });
    }

    @Override
    public void setMaxLines(int maxlines) {
        currentMaxLines = maxlines;
        super.setMaxLines(maxlines);
    }

}
