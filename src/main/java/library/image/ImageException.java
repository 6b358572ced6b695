package library.image;

/**
 * An image source that gave no bitmap.
 */
public class ImageException extends Exception {

    public ImageException(String message) {
        super(message);
    }
}
