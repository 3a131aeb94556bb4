package app.listener;

/**
 * Handed to the splash screen's logo ad together with its container.
 */
public interface AdListener {
}
