/*
 * Declares the two calls that start and stop lifecycle updates for a LifecycleListener, and keeps
 * no state of its own.
 */
package app.lifecycle;

/**
 * Lets a {@link LifecycleListener} follow the lifecycle of an activity or fragment.
 */
public interface ObserverRegistry
{
    /**
     * Adds the observer; it is told the current state at once.
     */
    void addObserver(LifecycleListener observer);

    void removeObserver(LifecycleListener observer);
}
