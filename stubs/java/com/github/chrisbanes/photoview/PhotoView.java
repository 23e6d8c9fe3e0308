// Stand-in for the PhotoView library (com.github.chrisbanes.photoview.PhotoView): no registry this
// build reaches serves it, so this small class takes its place. The app only inflates it from a
// layout, loads an image into it with Glide and listens for taps, so a plain image view does the
// work; pinch-to-zoom is not part of it (a tap opens the full-size viewer instead).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    /**
     * Unlike the library's, these constructors attach no PhotoViewAttacher and keep the image
     * view's own scale type.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
