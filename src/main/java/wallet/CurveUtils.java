/*
 * Shares secp256k1 parameters for signing and DER-encodes the r and s halves of ECDSA signatures.
 */
package wallet;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.X9ECParameters;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

public abstract class CurveUtils {
    public static final X9ECParameters curve = SECNamedCurves.getByName("secp256k1");
    public static final ECDomainParameters domainParams = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());

    /**
     * Strips leading zero bytes except one that stops the next byte's high bit from reading as a
     * sign, then pads if still needed: a 32-byte value starting 0x80 encodes as 02 21 00 80...;
     * the single length byte fits contents under 128 bytes.
     */
    public static byte[] encodeDerInteger(BigInteger value) {
        byte[] magnitude = value.toByteArray();
        int start = 0;
        while (start < magnitude.length - 1 && magnitude[start] == 0 && (magnitude[start + 1] & 0x80) == 0) {
            start++;
        }
        byte[] trimmed = Arrays.copyOfRange(magnitude, start, magnitude.length);
        if ((trimmed[0] & 0x80) != 0) {
            trimmed = ByteUtils.concat(new byte[]{0}, trimmed);
        }
        return ByteUtils.concat(new byte[]{0x02, (byte) trimmed.length}, trimmed);
    }
}
