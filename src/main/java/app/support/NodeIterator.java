/*
 * Walks a ComponentNode chain from next along parent links and yields each node's target, not the
 * node itself; remove is not supported.
 */
package app.support;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NodeIterator implements Iterator {
    public ComponentNode next;

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        ComponentNode componentNode = this.next;
        if (componentNode == null) {
            throw new NoSuchElementException();
        }
        // Advancing before returning makes hasNext false after the last link.
        this.next = (ComponentNode) componentNode.parent;
        return componentNode.target;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
