package unnamed;

/**
 * Common type of the boxes of an ISO media file and of the file itself.
 */
public interface Box {
}
