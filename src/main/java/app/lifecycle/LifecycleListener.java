/*
 * Callbacks an object receives when its owner starts, stops or is destroyed.
 */
package app.lifecycle;

public interface LifecycleListener
{
    void onStart();

    void onStop();

    void onDestroy();
}
