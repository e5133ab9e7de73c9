package app.support;

import java.util.List;
import java.util.function.Function;

import org.web3j.crypto.Blob;
import org.web3j.crypto.BlobUtils;
import org.web3j.crypto.Pair;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.transaction.type.Transaction4844;

import bytes.ByteData;
import decoding.DecodedItem;

/**
 * Dispatches on kind to one fixed conversion. Each case casts its argument to the type that case
 * expects, so a wrong argument type throws ClassCastException. Any kind outside 0 to 15 falls
 * through to the last branch rather than failing.
 */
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
                return TransactionDecoder.b((DecodedItem) obj);
            case 3:
                return TransactionDecoder.f((DecodedItem) obj);
            case 4:
                return TransactionDecoder.a((DecodedItem) obj);
            case 5:
                return TransactionDecoder.c((List) obj);
            case 6:
                return TransactionDecoder.e((DecodedItem) obj);
            case 7:
                return TransactionDecoder.d((DecodedItem) obj);
            case 8:
                return Transaction4844.c((List) obj);
            case 9:
                return Transaction4844.e((ByteData) obj);
            case 10:
                return Transaction4844.i((List) obj);
            case 11:
                return Transaction4844.h((ByteData) obj);
            case 12:
                return BlobUtils.getCommitment((Blob) obj);
            // Cases 12 and 13 chain naturally: a blob's commitment can be passed on to kind 13 to
            // get its versioned hash.
            case 13:
                return BlobUtils.kzgToVersionedHash((ByteData) obj);
            case 14:
                return Transaction4844.g((Blob) obj);
            case 15:
                return Transaction4844.j((ByteData) obj);
            default:
                return Transaction4844.f((List) obj);
        }
    }
}
