package storage;

import org.json.JSONException;
import org.json.JSONObject;

import wallet.ByteUtils;

/**
 * A secret encrypted by wallet.Wallet: AES-256-GCM under a PBKDF2-HMAC-SHA256 key. Its JSON form,
 * the one both stored and written into backups, is
 * {"version": 1, "salt": hex, "nonce": hex, "ciphertext": hex} (lowercase hex; the ciphertext
 * ends with the 16-byte GCM tag).
 */
public final class EncryptedSecret {
    public final int version;
    public final byte[] salt;
    public final byte[] nonce;
    public final byte[] ciphertext;

    public EncryptedSecret(int version, byte[] salt, byte[] nonce, byte[] ciphertext) {
        this.version = version;
        this.salt = salt;
        this.nonce = nonce;
        this.ciphertext = ciphertext;
    }

    public static EncryptedSecret fromJson(JSONObject json) throws JSONException {
        return new EncryptedSecret(json.getInt("version"), ByteUtils.fromHex(json.getString("salt")),
                ByteUtils.fromHex(json.getString("nonce")), ByteUtils.fromHex(json.getString("ciphertext")));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("version", version).put("salt", ByteUtils.toHex(salt))
                .put("nonce", ByteUtils.toHex(nonce)).put("ciphertext", ByteUtils.toHex(ciphertext));
    }
}
