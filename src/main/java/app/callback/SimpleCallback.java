/*
 * A no-argument completion callback; LogoutManager calls onDone whether or not the server accepted
 * the request.
 */
package app.callback;

public interface SimpleCallback {
    void onDone();
}
