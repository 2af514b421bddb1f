package adapters;

/**
 * Receives the sticker category a user picks. The video preview screen keeps a field of this
 * type; nothing assigns or calls it yet, so the interface declares no method.
 */
public interface CategoryCallback {
}
