package ciphers;

/**
 * Identifies a cipher algorithm of the secure storage.
 */
public final class AlgorithmId {
    public final int id;

    public AlgorithmId(int id) {
        this.id = id;
    }
}
