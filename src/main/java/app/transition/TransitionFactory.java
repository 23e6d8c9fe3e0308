package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * Builds the {@link Transition} to use for a resource, by where the resource came from.
 *
 * @param <R> the type of the resource to animate
 */
public interface TransitionFactory<R> {
    /**
     * @param dataSource       where the resource was loaded from
     * @param isFirstResource  whether this is the first resource shown for the request
     */
    Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
