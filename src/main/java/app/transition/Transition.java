package app.transition;

import android.graphics.drawable.Drawable;

/**
 * 动画过渡接口，负责在目标控件上确定新图像的显示动画。
 *
 * @param <R> 要动画显示的新图像类型
 */
public interface Transition<R> {
    /**
     * 负责对传入 Transition 的目标进行动画。
     *
     * @param current 待显示的新图像
     * @param adapter Transition 适配器，提供对当前目标的访问能力
     * @return 是否已自行将内容设置到目标上
     */
    boolean animate(R current, TransitionTarget adapter);

    /**
     * Gives a transition only read and replace access to the target's drawable.
     */
    interface TransitionTarget {
        /**
         * 返回 Transition 目标控件当前显示的 drawable，用于作为过渡的旧图。
         */
        Drawable getDrawable();

        /**
         * 将传入的 drawable 作为最新内容设置到 Transition 目标控件上。
         *
         * @param drawable 要设置的新 drawable
         */
        void setDrawable(Drawable drawable);
    }
}
