/*
 * Provides a do-nothing transition and a factory that always returns it. Each is a single static
 * instance cast to whatever R the caller asks for. The cast works because generic types are erased
 * and animate never touches its argument.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;

public class NoTransition<R> implements Transition<R> {
    static final NoTransition<?> NO_TRANSITION = new NoTransition<>();

    private static final TransitionFactory<?> NO_TRANSITION_FACTORY = new NoTransitionFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getNoTransition() {
        return (Transition<R>) NO_TRANSITION;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
    }


    @Override
    public boolean animate(R current, TransitionTarget adapter) {
        // False tells the caller, per the Transition contract, that it must put the new resource
        // on the target itself.
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NO_TRANSITION;
        }
    }
}
