/*
 * A single callback that carries the file path of the removed image.
 */
package app.listener;

/**
 * Told when a picked image is removed from the feedback thumbnails.
 */
public interface ImageSelectListener {
    void onImageDeleted(String path);
}
