package text;

public final class IndexMessages {
    /**
     * Builds an index message as prefix + index + separator + size, e.g. "index: 3, size: 2".
     */
    public static String formatIndex(int index, int size, String prefix, String separator) {
        return prefix + index + separator + size;
    }
}
