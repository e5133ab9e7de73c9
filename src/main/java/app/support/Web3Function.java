/*
 * Bundles many small conversions between web3j RLP items, byte values and blob types into one
 * Function, selected by kind, so an instance can be passed to stream map calls. Decoding kinds
 * read RLP strings and lists as strings, versioned hashes, access-list entries, Bytes and blobs.
 * Encoding kinds turn Bytes, blobs and lists of them back into RLP strings. Kinds 12 and 13
 * compute a blob's KZG commitment and turn a commitment into a versioned hash.
 */
package app.support;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.web3j.crypto.AccessListObject;
import org.web3j.crypto.Blob;
import org.web3j.crypto.BlobUtils;
import org.web3j.crypto.Pair;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;

import org.apache.tuweni.bytes.Bytes;
import org.web3j.rlp.RlpType;

public final class Web3Function implements Function {
    public final int kind;

    public Web3Function(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj){
        switch (this.kind) {
            case 0:
                return ((ValueHolder) obj).value();
            case 1:
                return ((Pair) obj).getFirst();
            case 2:
                return ((RlpString) obj).asString();
            case 3:
                return TransactionDecoder.decodeVersionedHashes(Collections.singletonList((RlpType) obj)).get(0);
            case 4:
                return ((RlpList) obj).getValues();
            case 5:
                // Expects a two-item list: an address string, then an RLP list of storage keys,
                // each read as a string.
                return new AccessListObject(((RlpString) ((List) obj).get(0)).asString(), ((RlpList) ((List) obj).get(1)).getValues().stream().map(key -> ((RlpString) key).asString()).collect(Collectors.toList()));
            case 6:
                return Bytes.wrap(((RlpString) obj).getBytes());
            case 7:
                return new Blob(((RlpString) obj).getBytes());
            case 8:
                // Kinds 8 and 10 perform the same conversion, as do kinds 9, 11 and 15.
                return ((List<Bytes>) obj).stream().map(bytes -> RlpString.create(bytes.toArray())).collect(Collectors.toList());
            case 9:
                return RlpString.create(((Bytes) obj).toArray());
            case 10:
                return ((List<Bytes>) obj).stream().map(bytes -> RlpString.create(bytes.toArray())).collect(Collectors.toList());
            case 11:
                return RlpString.create(((Bytes) obj).toArray());
            case 12:
                return BlobUtils.getCommitment((Blob) obj);
            case 13:
                return BlobUtils.kzgToVersionedHash((Bytes) obj);
            case 14:
                return RlpString.create(((Blob) obj).getData().toArray());
            case 15:
                return RlpString.create(((Bytes) obj).toArray());
            // Any kind above 15 encodes a list of blobs, with each blob's data as one RLP string.
            default:
                return ((List<Blob>) obj).stream().map(blob -> RlpString.create(blob.getData().toArray())).collect(Collectors.toList());
        }
    }
}
