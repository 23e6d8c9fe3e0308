package app.lifecycle;

/**
 * Implements every LifecycleListener method with an empty body.
 */
class NoOpLifecycleListener implements LifecycleListener {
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
