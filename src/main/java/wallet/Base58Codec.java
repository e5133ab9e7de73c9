package wallet;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Base58Check decoding (Bitcoin alphabet). PrivateKey.toWif does the encoding with BASE.
 */
public abstract class Base58Codec {
    public static final BigInteger BASE = BigInteger.valueOf(58);

    /**
     * Returns the payload without its 4-byte double-SHA-256 checksum, which must match.
     */
    public static byte[] decodeBase58Check(String text) {
        BigInteger value = BigInteger.ZERO;
        int zeros = 0;
        while (zeros < text.length() && text.charAt(zeros) == '1') zeros++;
        for (int i = 0; i < text.length(); i++) {
            int digit = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".indexOf(text.charAt(i));
            if (digit < 0) throw new IllegalArgumentException("Invalid Base58 character");
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        byte[] magnitude = value.signum() == 0 ? new byte[0] : value.toByteArray();
        // toByteArray may add a sign byte; each leading '1' stands for one zero byte.
        if (magnitude.length > 0 && magnitude[0] == 0) magnitude = Arrays.copyOfRange(magnitude, 1, magnitude.length);
        byte[] data = ByteUtils.concat(new byte[zeros], magnitude);
        if (data.length < 4) throw new IllegalArgumentException("Base58Check data too short");
        byte[] payload = Arrays.copyOf(data, data.length - 4);
        byte[] checksum = Arrays.copyOf(Wallet.doubleSha256(payload), 4);
        if (!Arrays.equals(checksum, Arrays.copyOfRange(data, data.length - 4, data.length))) {
            throw new IllegalArgumentException("Invalid Base58Check checksum");
        }
        return payload;
    }
}
