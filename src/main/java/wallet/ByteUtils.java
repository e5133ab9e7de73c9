package wallet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Byte helpers for keys and the transaction encoding: little-endian integers, Bitcoin's
 * CompactSize varint and hex.
 */
public abstract class ByteUtils {

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /** Unsigned big-endian, left-padded to 32 bytes. */
    public static byte[] toBytes32(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int start = bytes.length > 32 && bytes[0] == 0 ? 1 : 0;
        if (value.signum() < 0 || bytes.length - start > 32) throw new IllegalArgumentException("Value exceeds 32 bytes");
        byte[] result = new byte[32];
        System.arraycopy(bytes, start, result, 32 - (bytes.length - start), bytes.length - start);
        return result;
    }

    public static byte[] toLittleEndian4(long value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] toLittleEndian8(long value) {
        return concat(toLittleEndian4(value), toLittleEndian4(value >>> 32));
    }

    public static byte[] encodeVarInt(long value) {
        if (value < 0xfd) return new byte[]{(byte) value};
        if (value <= 0xffff) return new byte[]{(byte) 0xfd, (byte) value, (byte) (value >>> 8)};
        if (value <= 0xffffffffL) return concat(new byte[]{(byte) 0xfe}, toLittleEndian4(value));
        return concat(new byte[]{(byte) 0xff}, toLittleEndian8(value));
    }

    public static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return hex.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) throw new IllegalArgumentException("Invalid hex");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
