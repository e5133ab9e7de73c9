/*
 * A node of LinkedEntryMap's doubly linked list. Its key is fixed, and a value change through the
 * Map.Entry interface is refused.
 */
package collections;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public final Object key;
    public Object value;
    public LinkedEntry next;
    public LinkedEntry previous;

    public LinkedEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return this.key;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException();
    }
}
