/*
 * Chooses a transition for each image load from Glide's DataSource. Memory-cache hits get the
 * shared no-op transition, so they appear at once. Every other source gets one lazily created
 * CrossFadeTransition that is reused across calls. Builder supplies the duration, which is 300 ms
 * by default.
 */
package app.transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * Glide 风格的“渐显过渡”工厂，时长默认 300ms，可控制是否启用交叉淡化（CrossFade）。
 * 来自内存缓存的资源不做过渡。
 */
public class DrawableCrossFadeFactory implements TransitionFactory<Drawable> {
    /**
     * Created on the first build call whose source is not the memory cache, then reused. It holds
     * only final settings, so one instance serves every load.
     */
    private CrossFadeTransition transition;
    private final int duration;
    private final boolean crossFade;

    protected DrawableCrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    private Transition<Drawable> getTransition() {
        if (transition == null) {
            transition = new CrossFadeTransition(duration, crossFade);
        }
        return transition;
    }

    @Override
    public Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        return dataSource == DataSource.MEMORY_CACHE ? NoTransition.getNoTransition() : getTransition();
    }

    public static class Builder {
        private final int duration;
        private boolean crossFade;

        public Builder() {
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public DrawableCrossFadeFactory build() {
            return new DrawableCrossFadeFactory(duration, crossFade);
        }
    }
}
