/*
 * Immutable result of Wallet.parseBackup. When hdRecovery is false only encryptedSecret is set and
 * the metadata is empty strings and zeros; when true encryptedMnemonic carries the secret with its
 * checked path, word count, iterations and optional address.
 */
package wallet;

import storage.EncryptedSecret;

public final class WalletBackup {
    public final boolean hdRecovery;
    public final EncryptedSecret encryptedSecret;
    public final EncryptedSecret encryptedMnemonic;
    public final String address;
    public final String derivationPath;
    public final int wordCount;
    public final int kdfIterations;

    public WalletBackup(boolean hdRecovery,
                        EncryptedSecret encryptedSecret,
                        EncryptedSecret encryptedMnemonic,
                        String address,
                        String derivationPath,
                        int wordCount,
                        int kdfIterations) {
        this.hdRecovery = hdRecovery;
        this.encryptedSecret = encryptedSecret;
        this.encryptedMnemonic = encryptedMnemonic;
        this.address = address;
        // A null path becomes an empty string, so callers can compare it without a null check.
        this.derivationPath = derivationPath == null ? "" : derivationPath;
        this.wordCount = wordCount;
        this.kdfIterations = kdfIterations;
    }
}
