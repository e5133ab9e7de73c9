package wallet;

import java.util.List;

/**
 * A signed transaction from Wallet.buildTransaction: the inputs it spends, the amounts in
 * satoshis, and the raw segwit transaction as hex. total = amount + fee.
 */
public final class BuiltTransaction {
    public final List<Utxo> inputs;
    public final long amount;
    public final long fee;
    public final long change;
    public final int feeRate;
    public final String hex;
    public final long total;

    public BuiltTransaction(List<Utxo> inputs, long amount, long fee, long change, int feeRate, String hex) {
        this.inputs = inputs;
        this.amount = amount;
        this.fee = fee;
        this.change = change;
        this.feeRate = feeRate;
        this.hex = hex;
        this.total = amount + fee;
    }
}
