package app.support;

/**
 * What a Property's introspector finds out about a member; refineInfo may replace it.
 */
public interface MemberInfo {
}
