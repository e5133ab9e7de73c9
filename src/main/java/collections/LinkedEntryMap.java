/*
 * Keeps entries in a linked list so they can be looked up by key and walked from head to tail.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Entries linked in insertion order; the owner appends at the tail and keeps size.
 */
public final class LinkedEntryMap implements Iterable {
    public LinkedEntry head;
    public LinkedEntry tail;
    public int size;

    /**
     * Linear search from head that calls equals on each stored key. It returns null when nothing
     * matches, and an entry with a null key throws NullPointerException.
     */
    public LinkedEntry getEntry(Object key) {
        LinkedEntry entry = this.head;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    @Override
    public Iterator iterator() {
        // The iterator reads head when it is created and then follows only next links. It yields
        // LinkedEntry objects and offers no remove.
        return new Iterator() {
            private LinkedEntry next = head;

            @Override
            public boolean hasNext() {
                return this.next != null;
            }

            @Override
            public Object next() {
                LinkedEntry entry = this.next;
                if (entry == null) {
                    throw new NoSuchElementException();
                }
                this.next = entry.next;
                return entry;
            }
        };
    }
}
