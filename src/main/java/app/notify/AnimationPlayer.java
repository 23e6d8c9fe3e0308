/*
 * Plays one of three resource animations on a view, picked by name with the duration set in code,
 * and reports completion through a callback registered with setCallback. The constructor's context
 * is used to load each animation.
 */
package app.notify;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.sample.R;

public class AnimationPlayer {

    Context context;

    /**
     * Holds the most recently started animation; each startAnimation call replaces it.
     */
    Animation animation;

    public AnimationPlayer(Context context) {
        this.context = context;
    }

    public interface AnimationCallback {
        void onFinished(boolean flag);
    }

    public AnimationCallback callback;

    public void startAnimation(View image, String animName) {
        // Any name other than the two listed falls back to the bounce animation, so an unknown
        // name still animates for 250 ms.
        switch (animName) {
            case "scale_intro":
                animation = AnimationUtils.loadAnimation(context, R.anim.scale_intro);
                animation.setDuration(1500);
                break;
            case "scale_in":
                animation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
                animation.setDuration(250);
                break;
            default:
                animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
                animation.setDuration(250);
                break;
        }

        image.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // There is no null check here, so a callback must be set before the animation
                // ends; it always receives true.
                callback.onFinished(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }
}
