package app.support;

/**
 * A property and the introspector that ServiceQuery asks about its members. The base introspector
 * knows nothing: each finder answers null and refineInfo hands back the info it got.
 */
public class Property {
    public Introspector introspector = new Introspector();

    public static class Introspector {
        public Object findReference(Member member) {
            return null;
        }

        public Object findMarker(Member member) {
            return null;
        }

        public Object findAccess(Member member) {
            return null;
        }

        public MemberInfo findInfo(Member member) {
            return null;
        }

        public MemberInfo refineInfo(Member member, MemberInfo info) {
            return info;
        }
    }
}
