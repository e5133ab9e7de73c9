package app.wallet;

/** Receives a typed password buffer. */
public interface CharArrayConsumer {
    /**
     * The tasks in this package zero password buffers after use, so callers must not reuse the
     * array.
     */
    void consume(char[] password);
}
