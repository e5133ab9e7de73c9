/*
 * Supplies each Utxo's value as the sort key for buildTransaction's coin ordering.
 */
package wallet;

import java.util.function.ToLongFunction;

public final class UtxoValueExtractor implements ToLongFunction {
    @Override
    public final long applyAsLong(Object utxo) {
        return ((Utxo) utxo).value;
    }
}
