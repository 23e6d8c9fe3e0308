/*
 * Fades from whatever the target currently shows to the new drawable by stacking both into a
 * two-layer TransitionDrawable, starting it with the configured duration, and installing it on the
 * target. Returning true tells the caller, per the Transition contract, that the content is
 * already set.
 */
package app.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * 使用 TransitionDrawable 在旧 drawable 与新 drawable 之间进行渐显，并将该过渡 drawable 设置到目标上。
 */
public class CrossFadeTransition implements Transition<Drawable> {
    private final int duration;
    private final boolean crossFade;

    public CrossFadeTransition(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public boolean animate(Drawable current, TransitionTarget adapter) {
        Drawable previous = adapter.getDrawable();
        // A target that shows nothing gets a transparent first layer, so TransitionDrawable still
        // has two layers and fades in from empty.
        if (previous == null) {
            previous = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{previous, current});
        transitionDrawable.setCrossFadeEnabled(crossFade);
        transitionDrawable.startTransition(duration);
        adapter.setDrawable(transitionDrawable);
        return true;
    }
}
