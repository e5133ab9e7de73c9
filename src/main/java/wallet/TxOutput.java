/*
 * Carries one transaction output: a non-negative amount and a copy of its script bytes.
 */
package wallet;

public final class TxOutput {
    public final long amount;
    public final byte[] script;

    public TxOutput(long amount, byte[] script) {
        if (amount < 0) throw new IllegalArgumentException("negative output");
        this.amount = amount;
        this.script = script.clone();
    }
}
