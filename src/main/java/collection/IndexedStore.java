package collection;

/**
 * Values kept in an array, of which the first size slots are in use.
 */
public final class IndexedStore {
    public Object[] values = new Object[10];
    public int size;
}
