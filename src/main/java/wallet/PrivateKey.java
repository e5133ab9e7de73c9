/*
 * Holds a secp256k1 secret in the range 1 to n−1 and derives the rest from it on demand: the
 * compressed public key, a bech32 address with prefix vm, and a Base58Check WIF string. fromBytes
 * and fromWif both end in the constructor's range check. Wallet signs with the secret and hashes
 * getPublicKey's output; nothing is cached, so each call repeats the point multiplication.
 */
package wallet;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.X9ECParameters;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.math.ec.ECPoint;

public final class PrivateKey {
    public static final X9ECParameters curve = SECNamedCurves.getByName("secp256k1");
    public static final BigInteger curveOrder = curve.getN();
    public final BigInteger secret;

    /**
     * Rejects zero, negatives and values at or above the curve order.
     */
    public PrivateKey(BigInteger secret) {
        if (secret.signum() <= 0 || secret.compareTo(curveOrder) >= 0) {
            throw new IllegalArgumentException("Invalid private key");
        }
        this.secret = secret;
    }

    /**
     * Reads the 32 bytes as an unsigned big-endian number; out-of-range values fail in the
     * constructor.
     */
    public static PrivateKey fromBytes(byte[] key32) {
        if (key32 == null || key32.length != 32) {
            throw new IllegalArgumentException("Private key must be 32 bytes");
        }
        return new PrivateKey(new BigInteger(1, key32));
    }

    /**
     * Inverse of toWif: after trimming whitespace it expects 34 decoded bytes, the version byte
     * 0xBE, 32 key bytes and a trailing 0x01 marking a compressed key.
     */
    public static PrivateKey fromWif(String wif) {
        byte[] decoded = Base58Codec.decodeBase58Check(wif.trim());
        if (decoded.length != 34 || (decoded[0] & 0xFF) != 0xBE || decoded[33] != 0x01) {
            throw new IllegalArgumentException("Not a compressed VMESH mainnet WIF");
        }
        return fromBytes(Arrays.copyOfRange(decoded, 1, 33));
    }

    /**
     * Hashes the compressed public key with SHA-256 then RIPEMD-160, splits the 20 bytes into
     * 5-bit values and prefixes witness version 0.
     */
    public String toAddress() {
        byte[] hash = Wallet.sha256(getPublicKey());
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(hash, 0, hash.length);
        byte[] ripemd = new byte[20];
        digest.doFinal(ripemd, 0);
        int[] values = new int[ripemd.length];
        for (int i = 0; i < ripemd.length; i++) {
            values[i] = ripemd[i] & 0xFF;
        }
        int[] coreValues = VmeshWallet.convertBits(values, 8, 5, true);
        // witness version 0 followed by the 5-bit program
        int[] addressData = new int[coreValues.length + 1];
        addressData[0] = 0;
        System.arraycopy(coreValues, 0, addressData, 1, coreValues.length);
        int[] hrpExpanded = VmeshWallet.expandHrp("vm");
        // The checksum covers the expanded prefix, the data and six zero placeholders; XOR with 1
        // is the bech32 constant.
        int polymod = VmeshWallet.bech32Polymod(VmeshWallet.concatInts(hrpExpanded, addressData, new int[6])) ^ 1;
        // Capacity is exact: 3 prefix characters, 1 version symbol and 6 checksum symbols make
        // coreValues.length + 10.
        StringBuilder address = new StringBuilder(coreValues.length + 10);
        address.append("vm1");
        for (int value : addressData) {
            address.append("qpzry9x8gf2tvdw0s3jn54khce6mua7l".charAt(value));
        }
        // six 5-bit groups of the bech32 checksum
        for (int i = 0; i < 6; i++) {
            // Reads the 30-bit checksum from the top: i = 0 takes bits 25 to 29, i = 5 takes bits
            // 0 to 4.
            int shift = 5 * (5 - i);
            address.append("qpzry9x8gf2tvdw0s3jn54khce6mua7l".charAt((polymod >>> shift) & 31));
        }
        return address.toString();
    }

    /**
     * Normalizes to affine coordinates before the 33-byte compressed encoding.
     */
    public byte[] getPublicKey() {
        ECPoint point = curve.getG().multiply(secret).normalize();
        return point.getEncoded(true);
    }

    /**
     * Builds 38 bytes: version 0xBE, the secret padded to 32 bytes, 0x01, and the first four bytes
     * of the double SHA-256 of those 34.
     */
    public String toWif() {
        byte[] payload = ByteUtils.concat(
                new byte[]{(byte) 0xBE},
                ByteUtils.toBytes32(secret),
                new byte[]{0x01});
        byte[] data = ByteUtils.concat(payload, Arrays.copyOf(Wallet.doubleSha256(payload), 4));
        if (data.length == 0) {
            return "";
        }
        // Base58 encoding of payload plus checksum
        BigInteger value = new BigInteger(1, data);
        StringBuilder encoded = new StringBuilder();
        // Emits base-58 digits least significant first; the final reverse puts them in reading
        // order.
        while (value.signum() > 0) {
            BigInteger[] quotientAndRemainder = value.divideAndRemainder(Base58Codec.BASE);
            encoded.append("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
                    .charAt(quotientAndRemainder[1].intValue()));
            value = quotientAndRemainder[0];
        }
        // Each leading zero byte becomes '1'; the 0xBE version byte means none are added here.
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            encoded.append('1');
        }
        return encoded.reverse().toString();
    }
}
