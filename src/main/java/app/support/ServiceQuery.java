/*
 * Binds a Property's introspector to one lookup chosen by kind, so resolve acts as a uniform
 * per-member query.
 */
package app.support;

public final class ServiceQuery {
    public final int kind;
    public final Property owner;

    public ServiceQuery(Property owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final Object resolve(Member key) {
        switch(this.kind) {
            case 0:
                return this.owner.introspector.findReference(key);
            case 1:
                return this.owner.introspector.findMarker(key);
            case 2:
                return this.owner.introspector.findAccess(key);
            default:
                // Any other kind fetches the member info and refines it only when present;
                // otherwise it returns null.
                Property owner = this.owner;
                MemberInfo info = owner.introspector.findInfo(key);
                return info != null ? owner.introspector.refineInfo(key, info) : info;
        }
    }
}
