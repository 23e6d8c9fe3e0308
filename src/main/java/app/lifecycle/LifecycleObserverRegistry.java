/*
 * Keeps a weakly held set of LifecycleListener observers and broadcasts start, stop and destroy to
 * each of them. It remembers the latest state, so an observer added later gets the matching
 * callback at once.
 */
package app.lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.bumptech.glide.util.Util;

class LifecycleObserverRegistry implements ObserverRegistry
{
    /**
     * Backed by a WeakHashMap, so an observer nobody else references can drop out without
     * removeObserver.
     */
    private final Set<LifecycleListener> observers = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean started;
    /**
     * Set once by destroy and never cleared, so it wins over started in addObserver even if start
     * runs afterwards.
     */
    private boolean destroyed;

    @Override
    public void removeObserver(LifecycleListener observer)
    {
        observers.remove(observer);
    }

    @Override
    public void addObserver(LifecycleListener observer)
    {
        observers.add(observer);
        // Bring the new observer up to the current state
        if (destroyed) {
            observer.onDestroy();
        }
        else if (started) {
            observer.onStart();
        }
        else {
            observer.onStop();
        }
    }

    void destroy()
    {
        destroyed = true;
        // Iterating a snapshot rather than the live set lets callbacks add or remove observers.
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onDestroy();
        }
    }

    void start()
    {
        started = true;
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onStart();
        }
    }

    void stop()
    {
        started = false;
        for (LifecycleListener observer : Util.getSnapshot(observers)) {
            observer.onStop();
        }
    }
}
