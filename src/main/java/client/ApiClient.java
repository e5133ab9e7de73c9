/*
 * Wraps one of two backends chosen at construction: a private SharedPreferences store holding the
 * encrypted wallet and its metadata, or a CachedRequester for the explorer API. The other field is
 * null, so calling a wallet method such as hasWallet on an API client throws NullPointerException,
 * and fetchBlocks fails the same way on a wallet client. Wallet writes go through save, which
 * commits synchronously. toBackupJson reads the same keys back to build a backup.
 */
package client;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import network.CachedRequester;
import network.ResponseCallback;
import storage.EncryptedSecret;

/**
 * kind 16 is the wallet store (prefs); any other kind is the explorer API (requester), whose base
 * URL is the "api_base_url" setting.
 */
public final class ApiClient {
    public final SharedPreferences prefs;
    public final CachedRequester requester;

    public ApiClient(Context context, int kind) {
        if (kind == 16) {
            prefs = context.getSharedPreferences("vmesh_wallet", Context.MODE_PRIVATE);
            requester = null;
        } else {
            prefs = null;
            // The base URL is read once here, so changing the setting later does not affect an
            // existing client.
            requester = new CachedRequester(context.getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE)
                    .getString("api_base_url", "https://coin.example/api/v1"));
        }
    }

    public final void fetchBlocks(int limit, ResponseCallback callback) {
        // The ttl is 21600000 ms, six hours, so a failed fetch can fall back to a cached answer up
        // to that old.
        requester.get("/blocks?limit=" + limit, 21600000L, callback);
    }

    public final boolean hasWallet() {
        return prefs.contains("encrypted_wallet_v1");
    }

    /** True for an HD wallet, which holds a recovery phrase. */
    public final boolean hasRecoveryPhrase() {
        // Wallets saved by setWallet carry "key", and a missing kind reads as "", so both count as
        // non-HD.
        return "hd".equals(prefs.getString("wallet_kind_v3", ""));
    }

    public final String getRecoveryLabel() {
        // With 12 stored words this reads "12 words · " followed by the path; with nothing stored
        // it reads "0 words · ".
        return prefs.getInt("hd_words", 0) + " words \u00b7 " + getDerivationPath();
    }

    public final String getAddress() {
        return prefs.getString("address", "");
    }

    public final String getDerivationPath() {
        return prefs.getString("hd_path", "");
    }

    public final EncryptedSecret getEncryptedKey() throws JSONException {
        return secret("encrypted_wallet_v1");
    }

    public final EncryptedSecret getEncryptedPhrase() throws JSONException {
        return secret("encrypted_hd_mnemonic_v1");
    }

    public final void setWallet(EncryptedSecret key, String address) throws JSONException {
        // Switching to a key wallet also removes any HD phrase, word count and path, so
        // hasRecoveryPhrase and the backup never see stale HD data.
        save(prefs.edit().putString("encrypted_wallet_v1", key.toJson().toString()).putString("address", address)
                .putString("wallet_kind_v3", "key").remove("encrypted_hd_mnemonic_v1").remove("hd_words").remove("hd_path"));
    }

    public final void setHdWallet(EncryptedSecret key, EncryptedSecret phrase, String address, int words, String path) throws JSONException {
        // Nothing needs removing here, because each HD key is overwritten.
        save(prefs.edit().putString("encrypted_wallet_v1", key.toJson().toString()).putString("address", address)
                .putString("wallet_kind_v3", "hd").putString("encrypted_hd_mnemonic_v1", phrase.toJson().toString())
                .putInt("hd_words", words).putString("hd_path", path));
    }

    /** The backup file, in the form wallet.Wallet.parseBackup reads. */
    public final String toBackupJson() throws JSONException {
        // Both backup forms carry version 1 and network mainnet; the type field tells them apart.
        JSONObject json = new JSONObject().put("version", 1).put("network", "mainnet");
        if (!hasRecoveryPhrase()) {
            // Requires a stored wallet, because getEncryptedKey returns null when none is saved.
            return json.put("type", "VargaMeshEncryptedWallet").put("encrypted", getEncryptedKey().toJson()).toString();
        }
        return json.put("type", "VargaMeshHDRecoveryWallet").put("address", getAddress())
                .put("derivation_path", getDerivationPath()).put("word_count", prefs.getInt("hd_words", 0))
                .put("kdf_iterations", 350000).put("encrypted_mnemonic", getEncryptedPhrase().toJson()).toString();
    }

    private EncryptedSecret secret(String key) throws JSONException {
        String json = prefs.getString(key, null);
        // A missing key yields null rather than an exception, but stored JSON that cannot be
        // parsed still throws JSONException.
        return json == null ? null : EncryptedSecret.fromJson(new JSONObject(json));
    }

    private static void save(SharedPreferences.Editor editor) {
        // commit writes synchronously and reports failure, so a failed write surfaces as an
        // IllegalStateException instead of being lost silently.
        if (!editor.commit()) throw new IllegalStateException("Cannot save wallet");
    }
}
