package app.support;

/**
 * A member that a ComponentNode chain holds and a Property's introspector is asked about.
 */
public interface Member {
}
