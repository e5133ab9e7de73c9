/*
 * Keeps the unlocked key in shared static state with a ten-minute idle timeout, encrypts secrets
 * with a PBKDF2-HMAC-SHA256 key and AES-GCM, parses backup JSON into WalletBackup, and builds
 * signed segwit transactions. unlock, lock, isUnlocked and getKeyCopy all synchronize on the
 * class, and a key copy is handed out only while the timer has not expired. buildTransaction
 * selects coins, computes the fee, signs every input with one PrivateKey and returns the
 * serialized transaction as hex.
 */
package wallet;

import storage.EncryptedSecret;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.json.JSONObject;

public abstract class Wallet {

    /**
     * Zeroed and nulled by lock; callers take copies through getKeyCopy.
     */
    public static byte[] unlockKey;
    /**
     * Milliseconds of the last unlock or getKeyCopy, 0 while locked.
     */
    public static long unlockedAt;

    private static final int PKEY_LENGTH     = 32;

    /**
     * Locks first so any previous key is zeroed, then keeps its own clone, leaving the caller free
     * to wipe derivedKey.
     */
    public static synchronized void unlock(byte[] derivedKey) {
        lock();
        unlockKey = derivedKey.clone();
        unlockedAt = System.currentTimeMillis();
    }

    public static synchronized void lock() {
        if (unlockKey != null) Arrays.fill(unlockKey, (byte) 0);
        unlockKey = null;
        unlockedAt = 0L;
    }

    /**
     * Expiry needs strictly more than 600,000 ms since unlockedAt: unlocked at t, it passes at t +
     * 600,000 and locks at t + 600,001. Checking does not refresh the timer.
     */
    public static boolean isUnlocked() {
        synchronized (Wallet.class) {
            if (unlockKey == null) return false;
            if (System.currentTimeMillis() - unlockedAt > 600_000L) {
                lock();
                return false;
            }
            return true;
        }
    }

    /**
     * The Wallet.class monitor is already held, so isUnlocked and the inner block re-enter it and
     * the key cannot be locked between check and clone; each call extends the timeout, and the
     * caller owns and should zero the copy.
     */
    public static synchronized byte[] getKeyCopy() {
        if (!isUnlocked()) throw new IllegalStateException("Wallet is locked");
        synchronized (Wallet.class) { if (unlockKey != null) unlockedAt = System.currentTimeMillis(); }
        return unlockKey.clone();
    }

    /**
     * Fixes 250,000 iterations, the count decryptSecret assumes.
     */
    public static EncryptedSecret encryptPrivateKey(char[] password, byte[] secret) {
        if (secret.length != PKEY_LENGTH) throw new IllegalArgumentException("Invalid private key");
        return encryptSecret(password, secret, 250_000);
    }

    /**
     * Fresh 16-byte salt and 12-byte nonce per call make repeated encryptions of one secret
     * differ; the 128-bit GCM tag makes the ciphertext 16 bytes longer than the secret. The
     * ten-character minimum counts chars, not UTF-8 bytes.
     */
    public static EncryptedSecret encryptSecret(char[] password, byte[] secret, int iterations) {
        if (secret == null || secret.length == 0) throw new IllegalArgumentException("Missing secret");
        if (password == null || password.length < 10) throw new IllegalArgumentException("Password must contain at least 10 characters");
        if (iterations < 100_000) throw new IllegalArgumentException("Unsafe KDF iteration count");
        // Encodes without a String; passwordBytes and the derived key are zeroed in finally
        // whether encryption succeeds or throws.
        ByteBuffer utf8 = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        byte[] passwordBytes = new byte[utf8.remaining()];
        utf8.get(passwordBytes);
        byte[] key = null;
        try {
            SecureRandom rng = new SecureRandom();
            byte[] salt = new byte[16];
            rng.nextBytes(salt);
            byte[] nonce = new byte[12];
            rng.nextBytes(nonce);
            key = pbkdf2HmacSha256(iterations, passwordBytes, salt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            return new EncryptedSecret(1, salt, nonce, cipher.doFinal(secret));
        } catch (Exception e) {
            throw new IllegalStateException("Wallet encryption failed", e);
        } finally {
            Arrays.fill(passwordBytes, (byte) 0);
            if (key != null) Arrays.fill(key, (byte) 0);
        }
    }

    /**
     * After decryption the plaintext must parse as a valid 32-byte key; otherwise it is zeroed and
     * reported with the same message as a wrong password.
     */
    public static byte[] decryptSecret(EncryptedSecret encrypted, char[] password) {
        byte[] secret = decryptWithKdf(encrypted, password, 250_000);
        try { PrivateKey.fromBytes(secret); return secret; }
        catch (Exception parseFailure) { Arrays.fill(secret, (byte) 0); throw new IllegalArgumentException("Invalid wallet password or backup", parseFailure); }
    }

    /**
     * Only a non-empty password is required here. A wrong password or altered salt, nonce or
     * ciphertext fails the GCM tag check in doFinal and surfaces as IllegalArgumentException; the
     * iteration count is not read from the record, so the caller must pass the one used to
     * encrypt.
     */
    public static byte[] decryptWithKdf(EncryptedSecret encrypted, char[] password, int iterations) {
        if (encrypted == null) throw new IllegalArgumentException("Missing encrypted secret");
        if (password == null || password.length == 0) throw new IllegalArgumentException("Password required");
        if (iterations < 100_000) throw new IllegalArgumentException("Unsafe KDF iteration count");
        ByteBuffer utf8 = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        byte[] passwordBytes = new byte[utf8.remaining()];
        utf8.get(passwordBytes);
        byte[] key = null;
        try {
            key = pbkdf2HmacSha256(iterations, passwordBytes, encrypted.salt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, encrypted.nonce));
            return cipher.doFinal(encrypted.ciphertext);
        } catch (Exception e) { throw new IllegalArgumentException("Invalid wallet password or backup", e); }
        finally { Arrays.fill(passwordBytes, (byte) 0); if (key != null) Arrays.fill(key, (byte) 0); }
    }

    /**
     * Derives 32 bytes: blockCount is ceil(32 / macLength), which is 1 for SHA-256's 32-byte MAC.
     * Each block XORs U1 = HMAC(salt || counter) with every later Ui = HMAC(Ui−1), so iterations =
     * 1 yields U1 alone; doFinal resets the Mac, keeping its key, for the next round.
     */
    public static byte[] pbkdf2HmacSha256(int iterations, byte[] passwordBytes, byte[] salt) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(passwordBytes, "HmacSHA256"));
        int blockSize = mac.getMacLength();
        int blockCount = (32 + blockSize - 1) / blockSize;
        byte[] derived = new byte[blockSize * blockCount];
        for (int block = 1; block <= blockCount; block++) {
            // Four-byte big-endian block index starting at 1, so block 1 is 00 00 00 01.
            byte[] counter = new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block };
            byte[] u = mac.doFinal(ByteUtils.concat(salt, counter));
            byte[] t = u.clone();
            for (int iteration = 1; iteration < iterations; iteration++) {
                u = mac.doFinal(u);
                for (int i = 0; i < t.length; i++) t[i] ^= u[i];
            }
            System.arraycopy(t, 0, derived, (block - 1) * blockSize, t.length);
            Arrays.fill(u, (byte) 0);
            Arrays.fill(t, (byte) 0);
        }
        return Arrays.copyOf(derived, 32);
    }

    /**
     * Accepts only version 1 (absent reads as 0) and a network that is absent or equals mainnet
     * ignoring case. IllegalArgumentExceptions keep their specific messages; other failures, such
     * as malformed JSON, are wrapped as an invalid backup.
     */
    public static WalletBackup parseBackup(String content) {
        try {
            JSONObject root = new JSONObject(content);
            String type = root.optString("type");
            if (root.optInt("version", 0) != 1) throw new IllegalArgumentException("Unsupported wallet backup version");
            if (!"mainnet".equalsIgnoreCase(root.optString("network", "mainnet"))) {
                throw new IllegalArgumentException("Backup is not VMESH mainnet");
            }
            if ("VargaMeshEncryptedWallet".equals(type)) {
                return new WalletBackup(false, EncryptedSecret.fromJson(root.optJSONObject("encrypted")), null, "", "", 0, 0);
            }
            if ("VargaMeshHDRecoveryWallet".equals(type)) {
                String path = root.optString("derivation_path", "");
                int wordCount = root.optInt("word_count", 0);
                int iterations = root.optInt("kdf_iterations", 0);
                // Missing fields read as empty or 0 and fail these exact-match checks before
                // anything is decrypted.
                if (!"m/84'/22093'/0'/0/0".equals(path)) throw new IllegalArgumentException("Unsupported HD derivation path");
                if (wordCount != 12 && wordCount != 24) throw new IllegalArgumentException("Unsupported recovery phrase length");
                if (iterations != 350_000) throw new IllegalArgumentException("Unsupported recovery KDF settings");
                String address = root.optString("address", "");
                // an empty address is accepted; a present one must decode
                if (!address.isEmpty()) {
                    boolean validAddress = false;
                    try {
                        VmeshWallet.decodeAddress(address);
                        validAddress = true;
                    } catch (Exception addressFailure) {
                        validAddress = false;
                    }
                    if (!validAddress) throw new IllegalArgumentException("Invalid backup address");
                }
                return new WalletBackup(true, null,
                        EncryptedSecret.fromJson(root.optJSONObject("encrypted_mnemonic")),
                        address, path, wordCount, iterations);
            }
            throw new IllegalArgumentException("Not a VargaMesh wallet backup");
        } catch (IllegalArgumentException failure) {
            throw failure;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid wallet backup", e);
        }
    }

    /**
     * Spends the largest UTXOs first, from a copy of the list, and sends change to the key's own
     * address. The fee is (10 + 68 × inputs + 62) × rate, sized for two outputs. Example, rate 2,
     * one 10,000 input: fee 280; amount 9,700 leaves change 20, below 546, so the fee becomes 300
     * with one output; amount 9,800 needs at least 10,018 and fails.
     */
    public static BuiltTransaction buildTransaction(ArrayList<Utxo> available, String toAddress, long amount, int feeRate, PrivateKey key){
        if (amount <= 0) throw new IllegalArgumentException("Amount must be greater than zero");
        int rate = Math.max(1, feeRate);
        byte[] recipient = VmeshWallet.decodeAddress(toAddress);
        byte[] change      = VmeshWallet.decodeAddress(key.toAddress());
        ArrayList<Utxo> sorted = new ArrayList<>(available); sorted.sort(Comparator.comparingLong(new UtxoValueExtractor()).reversed());
        ArrayList<Utxo> inputs = new ArrayList<>();
        long total = 0, fee = 0;
        for (Utxo u : sorted) { inputs.add(u); total = Math.addExact(total, u.value); fee = Math.multiplyExact(10L + 68L * inputs.size() + 31L * 2L, Math.max(1, rate)); if (total >= Math.addExact(amount, fee)) break; }
        // Allows a shortfall up to 31 × rate; an empty list fails here because amount is positive.
        if (total < amount + fee - 31L * rate) throw new IllegalArgumentException("Insufficient confirmed UTXOs");
        long changeAmount = total - amount - fee;
        ArrayList<TxOutput> outputs = new ArrayList<TxOutput>(); outputs.add(new TxOutput(amount, recipient));
        if(changeAmount >= 546) outputs.add(new TxOutput(changeAmount, change));
        else { fee = Math.addExact(fee, changeAmount); changeAmount = 0; }
        if(inputs.isEmpty() || outputs.isEmpty()) throw new IllegalArgumentException("Empty transaction");

        byte[] version = ByteUtils.toLittleEndian4(2), sequence = ByteUtils.toLittleEndian4(0xffffffffL), locktime = ByteUtils.toLittleEndian4(0);
        ByteArrayOutputStream prev = new ByteArrayOutputStream(), seq = new ByteArrayOutputStream();
        // hashPrevouts and hashSequence commit to every input in selection order, so reordering
        // inputs after signing voids the signatures.
        for(Utxo input : inputs){ byte[] outpoint = outpointBytes(input); prev.write(outpoint, 0, outpoint.length); ByteUtils.writeBytes(seq, sequence); }
        byte[] hashPrevOuts = doubleSha256(prev.toByteArray()), hashSeq = doubleSha256(seq.toByteArray());
        ByteArrayOutputStream outsStream = new ByteArrayOutputStream();
        for(TxOutput output : outputs){ byte[] encoded = ByteUtils.concat(ByteUtils.toLittleEndian8(output.amount), ByteUtils.encodeVarInt(output.script.length), output.script); outsStream.write(encoded, 0, encoded.length); }
        byte[] hashOuts = doubleSha256(outsStream.toByteArray());
        // Same key hash as toAddress, so every input is signed as if locked to this key's address.
        byte[] publicKey = key.getPublicKey(), publicKeyHash = sha256(publicKey);
        RIPEMD160Digest ripemd = new RIPEMD160Digest(); ripemd.update(publicKeyHash, 0, publicKeyHash.length);
        byte[] pubHash = new byte[20];
        // P2PKH-style script code used in the segwit signature preimage
        ripemd.doFinal(pubHash, 0); byte[] scriptCode = ByteUtils.concat(new byte[]{(byte)0x19, (byte)0x76, (byte)0xa9, (byte)0x14}, pubHash, new byte[]{(byte)0x88, (byte)0xac});
        ArrayList<byte[]> witnesses = new ArrayList<byte[]>();
        // Each preimage commits to its own outpoint and value plus sighash type 1 as four
        // little-endian bytes. k comes deterministically from HMAC-SHA256, s above n/2 becomes n −
        // s, and the DER length byte is patched after concatenation. The witness holds 2 items:
        // signature plus 0x01, and the public key.
        for(Utxo input : inputs){ byte[] preimage = ByteUtils.concat(version, hashPrevOuts, hashSeq, outpointBytes(input), scriptCode, ByteUtils.toLittleEndian8(input.value), sequence, hashOuts, locktime, ByteUtils.toLittleEndian4(1)); byte[] hash = doubleSha256(preimage); if(hash.length != 32) throw new IllegalArgumentException("Hash must be 32 bytes"); ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest())); signer.init(true, new ECPrivateKeyParameters(key.secret, CurveUtils.domainParams)); BigInteger[] signature = signer.generateSignature(hash); BigInteger r = signature[0], s = signature[1]; if(s.compareTo(CurveUtils.curve.getN().shiftRight(1)) > 0) s = CurveUtils.curve.getN().subtract(s); byte[] der = ByteUtils.concat(new byte[]{0x30, (byte)0}, CurveUtils.encodeDerInteger(r), CurveUtils.encodeDerInteger(s)); der[1] = (byte)(der.length - 2); byte[] sigWithHashType = ByteUtils.concat(der, new byte[]{1}); witnesses.add(ByteUtils.concat(new byte[]{2}, ByteUtils.encodeVarInt(sigWithHashType.length), sigWithHashType, ByteUtils.encodeVarInt(publicKey.length), publicKey)); }
        // Each input gets an empty script because its unlocking data sits in the witness.
        ByteArrayOutputStream inputsStream = new ByteArrayOutputStream(); byte[] inputCount = ByteUtils.encodeVarInt(inputs.size()); inputsStream.write(inputCount, 0, inputCount.length); for(Utxo input : inputs){ byte[] script = ByteUtils.concat(outpointBytes(input), new byte[]{0}, sequence); inputsStream.write(script, 0, script.length); }
        ByteArrayOutputStream outputsStream = new ByteArrayOutputStream(); byte[] outputCount = ByteUtils.encodeVarInt(outputs.size()); outputsStream.write(outputCount, 0, outputCount.length); for(TxOutput output : outputs){ byte[] txOutput = ByteUtils.concat(ByteUtils.toLittleEndian8(output.amount), ByteUtils.encodeVarInt(output.script.length), output.script); outputsStream.write(txOutput, 0, txOutput.length); }
        // Order is version, the 00 01 marker and flag, inputs, outputs, one witness per input in
        // input order, then locktime.
        ByteArrayOutputStream transaction = new ByteArrayOutputStream(); ByteUtils.writeBytes(transaction, version); transaction.write(new byte[]{0, 1}, 0, 2); ByteUtils.writeBytes(transaction, inputsStream.toByteArray()); ByteUtils.writeBytes(transaction, outputsStream.toByteArray()); for(byte[] witness : witnesses) ByteUtils.writeBytes(transaction, witness); ByteUtils.writeBytes(transaction, locktime); return new BuiltTransaction(inputs, amount, fee, changeAmount, rate, ByteUtils.toHex(transaction.toByteArray()));
    }
    /**
     * Reverses the txid's bytes into internal order and appends vout as four little-endian bytes,
     * giving the 36-byte outpoint used in hashing and serialization.
     */
    public static byte[] outpointBytes(Utxo input) { byte[] txid = ByteUtils.fromHex(input.txid).clone(); for(int i = 0, j = txid.length - 1; i < j; i++, j--){ byte value = txid[i]; txid[i] = txid[j]; txid[j] = value; } return ByteUtils.concat(txid, ByteUtils.toLittleEndian4(input.vout)); }
    public static byte[] doubleSha256(byte[] value){ return sha256(sha256(value)); }
    public static byte[] sha256(byte[] value) { try { return MessageDigest.getInstance("SHA-256").digest(value); } catch (Exception fail) { throw new IllegalStateException(fail); } }
}
