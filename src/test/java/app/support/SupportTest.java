/*
 * Plain JUnit tests of ComponentNode as a linked chain of members, plus the integer-selected
 * dispatchers ServiceQuery and Web3Function. Chains are built with the node helper, whose Member
 * prints its id, and flattened by ids. An expected string such as "AC" therefore lists the kept
 * members in chain order. The chain tests cover appending, simplifying, pruning ignored members,
 * keeping visible ones and detaching a node from its parent. The dispatcher tests map each kind
 * number to the result it must produce.
 */
package app.support;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.apache.tuweni.bytes.Bytes;
import org.junit.Test;
import org.web3j.crypto.AccessListObject;
import org.web3j.crypto.Blob;
import org.web3j.crypto.Pair;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

import naming.PropertyName;

public class SupportTest {
    /**
     * Builds one node whose Member prints the given id. A null name gives no PropertyName. The
     * fourth constructor flag is always false here, so explicitName stays false, as the toString
     * check expects.
     */
    private static ComponentNode node(String id, ComponentNode parent, String name, boolean visible, boolean ignored) {
        Member member = new Member() {
            @Override
            public String toString() {
                return id;
            }
        };
        return new ComponentNode(member, parent, name == null ? null : new PropertyName(name, null), false, visible, ignored);
    }

    /**
     * Seeds a NodeIterator by setting its next field to the chain head, then appends each element
     * in turn, each printing as its id.
     */
    private static String ids(ComponentNode chain) {
        NodeIterator it = new NodeIterator();
        it.next = chain;
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) sb.append(it.next());
        return sb.toString();
    }

    @Test
    public void combineAppendsWithoutTouchingTheOriginalAndPrintsTheChain() {
        ComponentNode ab = node("A", node("B", null, null, true, false), null, true, false);
        // combine returns a chain with C after A and B, while ab itself still yields only AB.
        ComponentNode abc = ab.combine(node("C", null, null, false, true));
        assertEquals("ABC", ids(abc));
        assertEquals("AB", ids(ab));
        // Each node prints as its id followed by its visible, ignore and explicitName flags, and
        // nodes are joined by a comma and a space.
        assertEquals("A[visible=true,ignore=false,explicitName=false], B[visible=true,ignore=false,explicitName=false], "
                + "C[visible=false,ignore=true,explicitName=false]", abc.toString());
    }

    @Test
    public void simplifyKeepsNamesFirstThenVisibility() {
        // Names decide first: A named alone keeps A, both named keep both, B named alone keeps B.
        // Without names, visibility decides: A alone visible keeps A, B alone visible keeps B, and
        // when neither is visible both stay.
        assertEquals("A", ids(node("A", node("B", null, null, true, false), "a", true, false).simplify()));
        assertEquals("AB", ids(node("A", node("B", null, "b", true, false), "a", true, false).simplify()));
        assertEquals("B", ids(node("A", node("B", null, "b", true, false), null, true, false).simplify()));
        assertEquals("A", ids(node("A", node("B", null, null, false, false), null, true, false).simplify()));
        assertEquals("B", ids(node("A", node("B", null, null, true, false), null, false, false).simplify()));
        assertEquals("AB", ids(node("A", node("B", null, null, false, false), null, false, false).simplify()));
    }

    @Test
    public void pruneFilterAndWithoutParent() {
        // A is visible, B is ignored, C is neither, and D is visible and ignored. So prune drops B
        // and D to give AC, and filterVisible keeps A and D to give AD.
        ComponentNode chain = node("A", node("B", node("C", node("D", null, null, true, true), null, false, false), null, false, true), null, true, false);
        assertEquals("AC", ids(chain.prune()));
        assertEquals("AD", ids(chain.filterVisible()));
        // When every node is ignored, prune returns null. Likewise, filterVisible returns null
        // when no node is visible.
        assertNull(node("A", node("B", null, null, true, true), null, true, true).prune());
        assertNull(node("A", null, null, false, false).filterVisible());
        ComponentNode kept = node("A", node("B", null, null, false, false), null, true, false);
        // When nothing is ignored, prune returns the same instance.
        assertSame(kept, kept.prune());
        // withoutParent gives a lone A and leaves kept unchanged. The lone node's text, joined
        // with the old parent's text, equals the full chain's text, and a node without a parent
        // returns itself.
        ComponentNode alone = kept.withoutParent();
        assertEquals("A", ids(alone));
        assertEquals(kept.toString(), alone + ", " + kept.parent);
        assertSame(alone, alone.withoutParent());
    }

    @Test
    public void explicitNameNeedsANameAndASimpleName() {
        Member m = new Member() {};
        // An empty simple name with no namespace is rejected. With a namespace the same name is
        // accepted but explicitName comes out false, while the name "a" makes it true.
        assertThrows(IllegalArgumentException.class, () -> new ComponentNode(m, null, new PropertyName("", null), true, true, false));
        assertFalse(new ComponentNode(m, null, new PropertyName("", "ns"), true, true, false).explicitName);
        assertTrue(new ComponentNode(m, null, new PropertyName("a", null), true, true, false).explicitName);
    }

    @Test
    public void serviceQueryKinds() {
        MemberInfo info = new MemberInfo() {}, refined = new MemberInfo() {};
        Member a = new Member() {}, b = new Member() {};
        Property property = new Property();
        // The stub answers each lookup with a distinct value so the kinds can be told apart, and
        // findInfo knows only a.
        property.introspector = new Property.Introspector() {
            @Override public Object findReference(Member m) { return "reference"; }
            @Override public Object findMarker(Member m) { return "marker"; }
            @Override public Object findAccess(Member m) { return "access"; }
            @Override public MemberInfo findInfo(Member m) { return m == a ? info : null; }
            @Override public MemberInfo refineInfo(Member m, MemberInfo i) { return refined; }
        };
        assertEquals("reference", new ServiceQuery(property, 0).resolve(a));
        assertEquals("marker", new ServiceQuery(property, 1).resolve(a));
        assertEquals("access", new ServiceQuery(property, 2).resolve(a));
        // Kind 3 passes found info through refineInfo. For b, findInfo gives null and resolve
        // returns null, not the refined stub.
        assertSame(refined, new ServiceQuery(property, 3).resolve(a));
        assertNull(new ServiceQuery(property, 3).resolve(b));
    }

    @Test
    public void web3FunctionKinds() throws Exception {
        byte[] raw = {1, 2, 3};
        Bytes bytes = Bytes.wrap(raw);
        Blob blob = new Blob(new byte[131072]);
        RlpString string = RlpString.create(raw);
        // Kind 0 reads a ValueHolder's value, and kind 1 takes the first element of a Pair.
        assertEquals("v", new Web3Function(0).apply((ValueHolder) () -> "v"));
        assertEquals("first", new Web3Function(1).apply(new Pair("first", "second")));
        // Kinds 2, 3 and 6 read an RlpString as 0x-prefixed hex or as Bytes. Kind 4 unwraps an
        // RlpList into its values.
        assertEquals("0x010203", new Web3Function(2).apply(string));
        assertEquals(bytes, new Web3Function(3).apply(string));
        assertEquals(Arrays.asList(string), new Web3Function(4).apply(new RlpList(string)));
        List<RlpType> entry = Arrays.asList(RlpString.create(new byte[] {10}), new RlpList(string));
        // Kind 5 turns a two-item list into an AccessListObject, writing each item as 0x hex. The
        // byte 10 becomes "0x0a", and the bytes 1, 2, 3 become "0x010203".
        assertEquals(new AccessListObject("0x0a", Arrays.asList("0x010203")), new Web3Function(5).apply(entry));
        assertEquals(bytes, new Web3Function(6).apply(string));
        assertEquals(new Blob(raw), new Web3Function(7).apply(string));
        // Kinds 9, 11 and 15 encode Bytes as an RlpString, and 8 and 10 do so for each element of
        // a list. Kinds 14 and 16 do the same for blobs.
        for (int kind : new int[] {9, 11, 15}) assertEquals(string, new Web3Function(kind).apply(bytes));
        for (int kind : new int[] {8, 10}) assertEquals(Arrays.asList(string), new Web3Function(kind).apply(Arrays.asList(bytes)));
        RlpString blobString = RlpString.create(new byte[131072]);
        assertEquals(blobString, new Web3Function(14).apply(blob));
        assertEquals(Arrays.asList(blobString), new Web3Function(16).apply(Arrays.asList(blob)));

        // Kind 12 yields a 48-byte commitment of the blob.
        Bytes commitment = (Bytes) new Web3Function(12).apply(blob);
        assertEquals(48, commitment.size());
        assertEquals((byte) 0xc0, commitment.get(0));  // the empty blob commits to the point at infinity
        // Kind 13 must equal the SHA-256 of the commitment with its first byte replaced by 1,
        // which is how the expected value is built here.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(commitment.toArray());
        hash[0] = 1;
        assertEquals(Bytes.wrap(hash), new Web3Function(13).apply(commitment));
    }
}
