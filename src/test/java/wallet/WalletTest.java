/*
 * Checks the wallet code against fixed values: WIF and address decoding, password encryption of a
 * private key, parsing of the two backup formats, building and signing a transaction whose raw
 * bytes are read back field by field, and recovery phrases and coin amounts. The key, address and
 * derivation path defined here are shared by all the tests, and the transaction test also uses an
 * address derived from a known phrase as its recipient.
 */
package wallet;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

import storage.EncryptedSecret;
import util.ValueTriple;

public class WalletTest {
    // Key 0c28fc...aa1d; the WIF, address and HASH160 were worked out independently of this code.
    static final String WIF = "V7aScjcYWPM7CpUXzmuenuAxCm2NFfdd1ZeQzRwt1d351Sh71vao";
    static final String ADDRESS = "vm1qmy63mjadtw8nhzl69ukdepwzsyvv4yexmzk8e5";
    static final String PATH = "m/84'/22093'/0'/0/0";

    @Test
    public void wifGivesKeyAndAddress() {
        PrivateKey key = PrivateKey.fromWif(WIF);
        assertEquals(new BigInteger("0c286a0e33cc963f0f756b34407511ffb0218e930fb39d63403e69533909a611", 16), key.secret);
        assertEquals(ADDRESS, key.toAddress());
        assertEquals(WIF, key.toWif());
        // decodeAddress returns the full 22-byte output script: the bytes 00 and 14 (the witness
        // version and the length of the 20-byte program) come before the hash.
        assertEquals("0014d9351dcbad5b8f3b8bfa2f2cdc85c28118ca9326", ByteUtils.toHex(VmeshWallet.decodeAddress(ADDRESS)));
        // the same key under Bitcoin's version byte 0x80, and a broken checksum
        assertThrows(IllegalArgumentException.class, () -> PrivateKey.fromWif("KwnSJtJeulXnusagc4VWT9GvgaBwYdbHoJ8JEUU3HzWbCfC23573"));
        assertThrows(IllegalArgumentException.class, () -> PrivateKey.fromWif(WIF.replace("vao", "vap")));
        // A changed checksum character, a different prefix and a mixed-case prefix must each be
        // refused.
        for (String bad : new String[]{ADDRESS.replace("8e5", "8e6"), "bc" + ADDRESS.substring(2), "VM" + ADDRESS.substring(2)}) {
            assertThrows(IllegalArgumentException.class, () -> VmeshWallet.validateAddress(bad));
        }
    }

    @Test
    public void privateKeyEncryptionRoundTrips() throws Exception {
        byte[] secret = ByteUtils.toBytes32(PrivateKey.fromWif(WIF).secret);
        EncryptedSecret encrypted = Wallet.encryptPrivateKey("correct horse".toCharArray(), secret);
        // The encrypted form is written to JSON text and parsed back before decryption, so every
        // field has to survive that round trip.
        EncryptedSecret stored = EncryptedSecret.fromJson(new JSONObject(encrypted.toJson().toString()));
        assertArrayEquals(secret, Wallet.decryptSecret(stored, "correct horse".toCharArray()));
        assertThrows(IllegalArgumentException.class, () -> Wallet.decryptSecret(stored, "correct house".toCharArray()));
        // A 9-character password is refused, while the 13-character one above is accepted.
        assertThrows(IllegalArgumentException.class, () -> Wallet.encryptPrivateKey("too short".toCharArray(), secret));
    }

    @Test
    public void parseBackupReadsBothKindsAndRefusesOthers() throws Exception {
        // parseBackup takes no password, so these zero-filled arrays only need lengths that pass
        // its field checks.
        JSONObject secret = new EncryptedSecret(1, new byte[16], new byte[12], new byte[48]).toJson();
        WalletBackup plain = Wallet.parseBackup(new JSONObject().put("version", 1)
                .put("type", "VargaMeshEncryptedWallet").put("encrypted", secret).toString());
        assertFalse(plain.hdRecovery);
        assertEquals(48, plain.encryptedSecret.ciphertext.length);
        String hd = new JSONObject().put("version", 1).put("network", "mainnet").put("type", "VargaMeshHDRecoveryWallet")
                .put("derivation_path", PATH).put("word_count", 24).put("kdf_iterations", 350_000)
                .put("address", ADDRESS).put("encrypted_mnemonic", secret).toString();
        WalletBackup recovery = Wallet.parseBackup(hd);
        assertTrue(recovery.hdRecovery);
        assertEquals(24, recovery.wordCount);
        assertEquals(ADDRESS, recovery.address);
        assertEquals(12, recovery.encryptedMnemonic.nonce.length);
        // Each pair replaces one field of the valid HD backup, so each assertion shows that this
        // one field alone makes parseBackup fail.
        Object[][] wrong = {{"version", 2}, {"network", "testnet"}, {"derivation_path", "m/44'/0'/0'/0/0"},
                {"word_count", 18}, {"address", "vm1qqqq"}};
        for (Object[] field : wrong) {
            String backup = new JSONObject(hd).put((String) field[0], field[1]).toString();
            assertThrows(IllegalArgumentException.class, () -> Wallet.parseBackup(backup));
        }
    }

    @Test
    public void buildTransactionSignsLargestInputsFirst() {
        PrivateKey key = PrivateKey.fromWif(WIF);
        // The recipient is derived from a different phrase, so it differs from the key's own
        // address, which receives the change.
        String to = VmeshWallet.deriveWallet("abandon ".repeat(11) + "about", PATH).toAddress();
        ArrayList<Utxo> utxos = new ArrayList<>();
        // Each txid is the value's digits repeated to 64 characters, which gives three different
        // ids; the values are listed unsorted, so the order in which inputs are chosen comes from
        // the code under test.
        for (long value : new long[]{50_000, 200_000, 30_000}) utxos.add(new Utxo(Long.toString(value).repeat(64).substring(0, 64), 1, value));

        // (10 + 68 * 2 + 31 * 2) * 5 = 1040; change 250000 - 220000 - 1040
        BuiltTransaction tx = Wallet.buildTransaction(utxos, to, 220_000, 5, key);
        // 200000 alone does not cover 220000 plus the fee, so the next largest, 50000, is added
        // and 30000 is not used.
        assertEquals(200_000, tx.inputs.get(0).value);
        assertEquals(50_000, tx.inputs.get(1).value);
        assertEquals(1040, tx.fee);
        assertEquals(28_960, tx.change);
        assertEquals(221_040, tx.total);
        ByteBuffer raw = ByteBuffer.wrap(ByteUtils.fromHex(tx.hex)).order(ByteOrder.LITTLE_ENDIAN);
        // Version 2, then the segwit marker 0 and flag 1, then two inputs; each input takes 41
        // bytes: a 32-byte txid, a 4-byte index, a 1-byte empty script length and a 4-byte
        // sequence.
        assertEquals(2, raw.getInt());
        assertEquals(0, raw.get());
        assertEquals(1, raw.get());
        assertEquals(2, raw.get());
        raw.position(raw.position() + 2 * 41);
        assertEquals(2, raw.get());
        assertEquals(220_000, raw.getLong());
        // Each output script is compared with the script that decodeAddress returns: the payment
        // comes first and the change to the key's own address second.
        assertArrayEquals(VmeshWallet.decodeAddress(to), take(raw, raw.get()));
        assertEquals(28_960, raw.getLong());
        assertArrayEquals(VmeshWallet.decodeAddress(ADDRESS), take(raw, raw.get()));
        for (int i = 0; i < 2; i++) {
            // Each input's witness has two items: a DER signature followed by a sighash byte, then
            // the 33-byte compressed public key.
            assertEquals(2, raw.get());
            ByteBuffer der = ByteBuffer.wrap(take(raw, raw.get()));
            assertEquals(0x30, der.get());
            // remaining() is read before the length byte is consumed, so for a body of length L it
            // is L + 2, and subtracting 2 leaves L; the DER length does not count the sighash byte
            // that follows.
            assertEquals(der.remaining() - 2, der.get());
            assertEquals(2, der.get());
            assertTrue(new BigInteger(take(der, der.get())).signum() > 0);
            assertEquals(2, der.get());
            BigInteger s = new BigInteger(take(der, der.get()));
            // s has to be at most half the curve order, which is the low-S form.
            assertTrue(s.signum() > 0 && s.compareTo(PrivateKey.curveOrder.shiftRight(1)) <= 0);
            // The byte after the DER body is the sighash type, 1.
            assertEquals(1, der.get());
            assertEquals(33, raw.get());
            assertArrayEquals(key.getPublicKey(), take(raw, 33));
        }
        // Lock time 0 ends the transaction, and no byte may follow it.
        assertEquals(0, raw.getInt());
        assertFalse(raw.hasRemaining());

        // change of 100 is dust: it goes to the fee of (10 + 68 + 62) * 5 = 700
        BuiltTransaction dust = Wallet.buildTransaction(utxos, to, 199_200, 5, key);
        // One input is enough here, and 200000 - 199200 leaves 800: the estimated fee of 700 plus
        // the 100 that would otherwise have been change.
        assertEquals(800, dust.fee);
        assertEquals(0, dust.change);
        assertEquals(200_000, dust.total);
        // 280000 is the sum of all three inputs, so nothing is left to pay a fee at any rate.
        assertThrows(IllegalArgumentException.class, () -> Wallet.buildTransaction(utxos, to, 280_000, 1, key));
    }

    /**
     * Reads the next length bytes and moves the buffer's position past them; asking for more than
     * remains makes get throw BufferUnderflowException.
     */
    static byte[] take(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    @Test
    public void recoveryPhrasesAndAmounts() {
        for (int words : new int[]{12, 24}) {
            ValueTriple generated = VmeshWallet.generateRecoveryPhrase(words);
            String phrase = (String) generated.second;
            // The triple holds the word count, the phrase and a key whose address must match the
            // one derived from the phrase on PATH.
            assertEquals(words, generated.first);
            assertEquals(words, VmeshWallet.countWords(phrase));
            assertTrue(VmeshWallet.isValidPhrase(phrase));
            assertEquals(((PrivateKey) generated.third).toAddress(), VmeshWallet.deriveWallet(phrase, PATH).toAddress());
        }
        // BIP39's "abandon ... about" on the wallet path, worked out independently
        String phrase = VmeshWallet.normalizePhrase("  Abandon " + "abandon  ".repeat(10) + "ABOUT\n");
        assertTrue(VmeshWallet.isValidPhrase(phrase));
        assertEquals("vm1q7w4sewykzmq3x5jyazqhefz7jptmnzylx3cjv2", VmeshWallet.deriveWallet(phrase, PATH).toAddress());
        // a wrong checksum word, and a valid BIP39 phrase of 15 words
        assertFalse(VmeshWallet.isValidPhrase("abandon ".repeat(12)));
        // Only 12- and 24-word phrases are accepted, so this valid 15-word phrase is refused.
        assertFalse(VmeshWallet.isValidPhrase("abandon ".repeat(14) + "address"));

        assertEquals(150_000_000L, VmeshWallet.parseAmount("1.5"));
        assertEquals("1.50000000", VmeshWallet.formatAmount(150_000_000L));
        // formatAmount always writes 8 decimals (150000000 gives 1.50000000), so 123 becomes
        // 0.00000123 and parses back exactly.
        assertEquals(123L, VmeshWallet.parseAmount(VmeshWallet.formatAmount(123L)));
        // These are refused: an empty string, a negative amount, exponent form, a ninth decimal
        // (below one sat) and a comma as separator.
        for (String bad : new String[]{"", "-1", "1e3", "0.123456789", "1,5"}) {
            assertThrows(IllegalArgumentException.class, () -> VmeshWallet.parseAmount(bad));
        }
    }
}
