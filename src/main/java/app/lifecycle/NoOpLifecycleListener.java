package app.lifecycle;

/**
 * Implements every LifecycleCallbacks method with an empty body.
 */
class NoOpLifecycleListener implements LifecycleCallbacks {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
