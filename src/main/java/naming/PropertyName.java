package naming;

/**
 * A property name: a simple name, optionally in a namespace. It is empty only when both are.
 */
public final class PropertyName {
    public final String simpleName;
    public final String namespace;

    public PropertyName(String simpleName, String namespace) {
        this.simpleName = simpleName == null ? "" : simpleName;
        this.namespace = namespace;
    }

    public boolean isEmpty() {
        return this.namespace == null && this.simpleName.isEmpty();
    }
}
