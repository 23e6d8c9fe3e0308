/*
 * Declares a single Back callback with no arguments and no result.
 */
package interfaces;

/**
 * A screen that handles Back itself while it is registered with MenuActivity.
 */
public interface BackHandler {

    void onBackPressed();
}
