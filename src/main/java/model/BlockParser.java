package model;

import org.json.JSONObject;

/** One block of an explorer block list; parse reads it from the block's JSON object. */
public final class BlockParser {
    public long height;
    public String hash;
    /** Unix time in seconds. */
    public long timestamp;
    public double reward;
    public long confirmations;
    public double difficulty;
    public int txCount;

    public static BlockParser parse(JSONObject json) {
        BlockParser block = new BlockParser();
        block.height = json.optLong("height", 0L);
        block.hash = json.optString("hash", "");
        block.timestamp = json.optLong("time", 0L);
        block.reward = json.optDouble("reward", 0.0);
        block.confirmations = json.optLong("confirmations", 0L);
        block.difficulty = json.optDouble("difficulty", 0.0);
        block.txCount = json.optInt("nTx", 0);
        return block;
    }
}
