/*
 * Describes an output to spend: a 64-hex-digit txid stored lowercase via Locale.ROOT, a
 * non-negative index and a positive value.
 */
package wallet;

import java.util.Locale;

public final class Utxo {
    public final String txid;
    public final int vout;
    public final long value;

    public Utxo(String txid, int vout, long value) {
        if (txid == null || !txid.matches("[0-9a-fA-F]{64}")) {
            throw new IllegalArgumentException("Invalid UTXO txid");
        }
        if (vout < 0 || value <= 0) {
            throw new IllegalArgumentException("Invalid UTXO");
        }
        this.txid = txid.toLowerCase(Locale.ROOT);
        this.vout = vout;
        this.value = value;
    }
}
