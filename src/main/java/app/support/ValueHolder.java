/*
 * A single accessor, value(), returning whatever object the implementer holds.
 */
package app.support;

public interface ValueHolder {
    Object value();
}
