/*
 * Keeps the loaded chain in shared indexes: blocks by height, transactions by txid, and outputs by
 * "txid:vout" in insertion order. The constructor fills them through loadTx and record, and
 * broadcast adds entries at height -1. handle is synchronized, so requests read and change these
 * indexes one at a time.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the VMESH explorer API (the server behind the "api_base_url" setting), for tests and
 * local runs. It serves on 127.0.0.1 and computes every answer from a chain state that it loads
 * from a JSON data file and then changes as transactions are broadcast (kept in a mempool, not
 * mined).
 *
 * Data file (all keys optional but "blocks" and each transaction's "outputs"; amounts in coins):
 * <pre>
 * {
 *   "node":   {"connections": 8, "subversion": "/VargaMesh:0.1.0/", "protocolversion": 70016},
 *   "config": {"target_spacing": 120, "coinbase_maturity": 100, "initial_subsidy": 25},
 *   "pool":   {"online": true, "stratum": "stratum+tcp://127.0.0.1:3933", "best_share": 0.5,
 *              "workers": [{"miner": "vm1...", "name": "rig1", "hashrate": 1500000}]},
 *   "blocks": [                                   // oldest first; a block's height is its index
 *     {"time": 1700000000, "difficulty": 1.5, "pool": true,
 *      "txs": [{"outputs": [{"address": "vm1...", "amount": 25}]},
 *              {"inputs": [{"txid": "...", "vout": 0}], "outputs": [...]}]}
 *   ]
 * }
 * </pre>
 * A transaction without inputs mints coins (a coinbase: immature until it has coinbase_maturity
 * confirmations); the coinbases of a block make its reward. Inputs name outputs of earlier
 * transactions, which must be unspent. A txid is the double SHA-256 of the transaction's
 * serialization (a coinbase's input holds its height and index) unless the transaction gives
 * "txid" itself; block hashes chain over the previous hash, the Merkle root of the txids, the time
 * and the height. A missing time is the load time less target_spacing per later block, a
 * missing difficulty 1. "pool": true marks blocks the pool found; the pool's hash rate is the sum
 * of its workers', best_share_percent is best_share over the tip's difficulty.
 *
 * Endpoints (GET unless said; answers are JSON; errors are {"error": "..."} with 400 or 404):
 * /address/A, /utxos/A, POST /broadcast {"hex": "..."}, /search?q=, /blocks?limit=, /stats,
 * /status, /supply, /config, /pool, /pool/blocks?limit=&amp;scan=, /pool/rewards?address=.
 * Block objects carry the keys model.BlockParser reads: height, hash, time (Unix seconds), reward,
 * confirmations, difficulty, nTx.
 */
public final class ExplorerServer {
    static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";

    static final class Out {
        String txid, address, spentBy;
        int vout, height;
        long sats;
        boolean coinbase;
    }

    static final class Tx {
        String txid;
        int height;
        boolean coinbase;
        final List<Out> ins = new ArrayList<>(), outs = new ArrayList<>();
    }

    static final class Block {
        int height;
        String hash, prev;
        long timestamp, reward;
        double difficulty;
        boolean pool;
        final List<Tx> txs = new ArrayList<>();
    }

    final List<Block> blocks = new ArrayList<>();
    final Map<String, Tx> txs = new HashMap<>();
    final Map<String, Out> outs = new LinkedHashMap<>();
    final List<Tx> mempool = new ArrayList<>();
    final JSONObject node, config, pool;
    HttpServer server;

    public ExplorerServer(Path dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        node = data.has("node") ? data.getJSONObject("node") : new JSONObject();
        pool = data.has("pool") ? data.getJSONObject("pool") : new JSONObject();
        config = data.has("config") ? data.getJSONObject("config") : new JSONObject();
        config.put("target_spacing", config.optInt("target_spacing", 120));
        config.put("coinbase_maturity", config.optInt("coinbase_maturity", 100));
        config.put("initial_subsidy", config.optDouble("initial_subsidy", 25));
        JSONArray list = data.getJSONArray("blocks");
        long now = System.currentTimeMillis() / 1000L;
        String prev = hex(new byte[32]);
        for (int h = 0; h < list.length(); h++) {
            JSONObject b = list.getJSONObject(h);
            Block block = new Block();
            block.height = h;
            block.prev = prev;
            block.timestamp = b.optLong("time", now - (list.length() - 1L - h) * config.getInt("target_spacing"));
            block.difficulty = b.optDouble("difficulty", 1.0);
            block.pool = b.optBoolean("pool", false);
            JSONArray t = b.has("txs") ? b.getJSONArray("txs") : new JSONArray();
            List<byte[]> ids = new ArrayList<>();
            for (int i = 0; i < t.length(); i++) {
                Tx tx = loadTx(t.getJSONObject(i), h, i);
                if (tx.coinbase) for (Out o : tx.outs) block.reward += o.sats;
                block.txs.add(tx);
                ids.add(reverse(unhex(tx.txid)));
            }
            while (ids.size() > 1) {
                List<byte[]> up = new ArrayList<>();
                for (int i = 0; i < ids.size(); i += 2) up.add(sha256d(concat(ids.get(i), ids.get(Math.min(i + 1, ids.size() - 1)))));
                ids = up;
            }
            byte[] merkle = ids.isEmpty() ? new byte[32] : ids.get(0);
            block.hash = prev = hex(reverse(sha256d(concat(reverse(unhex(block.prev)), merkle, le(block.timestamp, 4), le(h, 4)))));
            blocks.add(block);
        }
    }

    /** A transaction of the data file: its inputs are spent, its outputs recorded. */
    Tx loadTx(JSONObject t, int height, int index) throws Exception {
        JSONArray ins = t.has("inputs") ? t.getJSONArray("inputs") : new JSONArray();
        JSONArray os = t.getJSONArray("outputs");
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(le(2, 4));
        raw.write(varInt(Math.max(1, ins.length())));
        if (ins.length() == 0) raw.write(concat(new byte[32], le(0xffffffffL, 4), new byte[]{9, 8}, le(height, 4), le(index, 4), le(0xffffffffL, 4)));
        List<Out> spent = new ArrayList<>();
        for (int i = 0; i < ins.length(); i++) {
            JSONObject in = ins.getJSONObject(i);
            Out o = outs.get(in.getString("txid").toLowerCase() + ":" + in.getInt("vout"));
            if (o == null || o.spentBy != null) throw new IllegalArgumentException("Unknown or spent input " + in);
            spent.add(o);
            raw.write(concat(reverse(unhex(o.txid)), le(o.vout, 4), new byte[]{0}, le(0xffffffffL, 4)));
        }
        raw.write(varInt(os.length()));
        long[] sats = new long[os.length()];
        for (int i = 0; i < os.length(); i++) {
            JSONObject o = os.getJSONObject(i);
            sats[i] = new BigDecimal(String.valueOf(o.get("amount"))).movePointRight(8).longValueExact();
            byte[] program = decodeAddress(o.getString("address"));
            if (program == null) throw new IllegalArgumentException("Invalid address " + o.getString("address"));
            byte[] script = concat(new byte[]{0, (byte) program.length}, program);
            raw.write(concat(le(sats[i], 8), varInt(script.length), script));
        }
        raw.write(le(0, 4));
        String txid = t.optString("txid", hex(reverse(sha256d(raw.toByteArray())))).toLowerCase();
        Tx tx = new Tx();
        for (int i = 0; i < os.length(); i++) tx.outs.add(output(txid, i, sats[i], os.getJSONObject(i).getString("address")));
        record(tx, txid, height, spent);
        return tx;
    }

    Out output(String txid, int vout, long sats, String address) {
        Out o = new Out();
        o.txid = txid;
        o.vout = vout;
        o.sats = sats;
        o.address = address;
        return o;
    }

    void record(Tx tx, String txid, int height, List<Out> spent) {
        tx.txid = txid;
        tx.height = height;
        tx.coinbase = spent.isEmpty();
        for (Out o : spent) o.spentBy = txid;
        tx.ins.addAll(spent);
        for (Out o : tx.outs) {
            o.height = height;
            o.coinbase = tx.coinbase;
            outs.put(txid + ":" + o.vout, o);
        }
        txs.put(txid, tx);
    }

    public ExplorerServer start() throws Exception {
        return start(0);
    }

    public ExplorerServer start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange ex) {
        int code = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            Object answer;
            if (path.equals("/broadcast") && ex.getRequestMethod().equals("POST")) {
                answer = broadcast(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("hex"));
            } else if (path.startsWith("/address/")) {
                answer = address(path.substring(9));
            } else if (path.startsWith("/utxos/")) {
                answer = utxos(path.substring(7));
            } else if (path.equals("/search")) {
                answer = search(q.getOrDefault("q", "").trim());
            } else if (path.equals("/blocks")) {
                answer = blockList(blocks, limit(q.get("limit"), 10));
            } else if (path.equals("/stats")) {
                answer = new JSONObject().put("network", new JSONObject().put("blocks", tip()).put("difficulty", difficulty())
                        .put("networkhashps", hashrate()).put("connections", node.optInt("connections", 0)));
            } else if (path.equals("/status")) {
                // The stand-in node holds its whole chain, so it is never catching up.
                answer = new JSONObject().put("blocks", tip()).put("bestblockhash", blocks.isEmpty() ? "" : blocks.get(tip()).hash)
                        .put("difficulty", difficulty()).put("networkhashps", hashrate()).put("connections", node.optInt("connections", 0))
                        .put("mempool_size", mempool.size()).put("subversion", node.optString("subversion", "/VargaMesh-stub/"))
                        .put("protocolversion", node.optInt("protocolversion", 70016)).put("verificationprogress", 1.0)
                        .put("initialblockdownload", false);
            } else if (path.equals("/supply")) {
                long issued = 0, matured = 0;
                for (Block b : blocks) {
                    issued += b.reward;
                    if (confirmations(b.height) >= maturity()) matured += b.reward;
                }
                answer = new JSONObject().put("height", tip()).put("total_issued", coins(issued))
                        .put("circulating_matured", coins(matured)).put("immature", coins(issued - matured));
            } else if (path.equals("/config")) {
                answer = config;
            } else if (path.equals("/pool")) {
                answer = poolSummary();
            } else if (path.equals("/pool/blocks")) {
                List<Block> found = new ArrayList<>();
                for (Block b : blocks) if (b.pool && b.height > tip() - limit(q.get("scan"), 500)) found.add(b);
                answer = blockList(found, limit(q.get("limit"), 15));
            } else if (path.equals("/pool/rewards")) {
                answer = rewards(q.get("address"));
            } else {
                throw new NotFound("Unknown endpoint " + path);
            }
            body = answer.toString();
        } catch (NotFound e) {
            code = 404;
            body = error(e.getMessage());
        } catch (Exception e) {
            code = 400;
            body = error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception ignored) {
            ex.close();
        }
    }

    static final class NotFound extends Exception {
        NotFound(String message) {
            super(message);
        }
    }

    static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    static int limit(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(1, Math.min(Integer.parseInt(value), 1000));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    int tip() {
        return blocks.size() - 1;
    }

    int maturity() throws Exception {
        return config.getInt("coinbase_maturity");
    }

    int confirmations(int height) {
        return height < 0 ? 0 : tip() - height + 1;
    }

    boolean immature(Out o) throws Exception {
        return o.coinbase && confirmations(o.height) < maturity();
    }

    double difficulty() {
        return blocks.isEmpty() ? 0 : blocks.get(tip()).difficulty;
    }

    /** Work of the last up to 120 blocks over the time they took (difficulty 1 = 2^32 hashes). */
    double hashrate() throws Exception {
        if (blocks.isEmpty()) return 0;
        Block last = blocks.get(tip()), first = blocks.get(Math.max(0, tip() - 120));
        double work = 0;
        for (int h = first.height + 1; h <= last.height; h++) work += blocks.get(h).difficulty * 4294967296.0;
        long span = last.timestamp - first.timestamp;
        return span > 0 ? work / span : last.difficulty * 4294967296.0 / config.getInt("target_spacing");
    }

    static double coins(long sats) {
        return sats / 1e8;
    }

    JSONObject blockJson(Block b) throws Exception {
        return new JSONObject().put("height", b.height).put("hash", b.hash).put("time", b.timestamp)
                .put("reward", coins(b.reward)).put("confirmations", confirmations(b.height))
                .put("difficulty", b.difficulty).put("nTx", b.txs.size());
    }

    /** The newest {@code limit} of the given blocks, newest first. */
    JSONObject blockList(List<Block> list, int limit) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = list.size() - 1; i >= 0 && a.length() < limit; i--) a.put(blockJson(list.get(i)));
        return new JSONObject().put("blocks", a);
    }

    JSONObject address(String address) throws Exception {
        if (decodeAddress(address) == null) throw new IllegalArgumentException("Invalid address " + address);
        long received = 0, sent = 0, spendable = 0, immature = 0;
        for (Out o : outs.values()) {
            if (!address.equals(o.address)) continue;
            received += o.sats;
            if (o.spentBy != null) sent += o.sats;
            else if (immature(o)) immature += o.sats;
            else spendable += o.sats;
        }
        return new JSONObject().put("address", address).put("received", coins(received)).put("sent", coins(sent))
                .put("balance", coins(received - sent)).put("total_amount", coins(received - sent))
                .put("spendable_amount", coins(spendable)).put("immature_amount", coins(immature));
    }

    JSONObject utxos(String address) throws Exception {
        if (decodeAddress(address) == null) throw new IllegalArgumentException("Invalid address " + address);
        JSONArray a = new JSONArray();
        for (Out o : outs.values()) {
            if (!address.equals(o.address) || o.spentBy != null) continue;
            a.put(new JSONObject().put("txid", o.txid).put("vout", o.vout).put("amount", coins(o.sats)).put("sats", o.sats)
                    .put("confirmations", confirmations(o.height)).put("spendable", !immature(o)));
        }
        return new JSONObject().put("address", address).put("utxos", a);
    }

    JSONObject search(String q) throws Exception {
        Block block = null;
        if (q.matches("[0-9]{1,9}") && Integer.parseInt(q) <= tip()) block = blocks.get(Integer.parseInt(q));
        if (q.matches("[0-9a-fA-F]{64}")) {
            Tx tx = txs.get(q.toLowerCase());
            if (tx != null) {
                JSONObject d = new JSONObject().put("txid", tx.txid).put("confirmations", confirmations(tx.height)).put("coinbase", tx.coinbase);
                if (tx.height >= 0) d.put("blockhash", blocks.get(tx.height).hash).put("blockheight", tx.height);
                JSONArray ins = new JSONArray(), os = new JSONArray();
                for (Out o : tx.ins) ins.put(new JSONObject().put("txid", o.txid).put("vout", o.vout).put("address", o.address).put("amount", coins(o.sats)));
                for (Out o : tx.outs) os.put(new JSONObject().put("n", o.vout).put("address", o.address == null ? JSONObject.NULL : o.address).put("amount", coins(o.sats)));
                return new JSONObject().put("type", "transaction").put("data", d.put("inputs", ins).put("outputs", os));
            }
            for (Block b : blocks) if (b.hash.equalsIgnoreCase(q)) block = b;
        }
        if (block != null) {
            JSONArray ids = new JSONArray();
            for (Tx tx : block.txs) ids.put(tx.txid);
            return new JSONObject().put("type", "block").put("data", blockJson(block)
                    .put("previousblockhash", block.prev).put("tx", ids));
        }
        if (decodeAddress(q) != null) return new JSONObject().put("type", "address").put("data", address(q));
        throw new NotFound("No address, transaction or block matches \"" + q + "\"");
    }

    JSONObject poolSummary() throws Exception {
        JSONArray workers = pool.has("workers") ? pool.getJSONArray("workers") : new JSONArray();
        Set<String> miners = new HashSet<>();
        double hashrate = 0;
        for (int i = 0; i < workers.length(); i++) {
            miners.add(workers.getJSONObject(i).optString("miner"));
            hashrate += workers.getJSONObject(i).optDouble("hashrate", 0);
        }
        int found = 0;
        for (Block b : blocks) if (b.pool) found++;
        JSONObject a = new JSONObject().put("online", pool.optBoolean("online", true)).put("hashrate", hashrate)
                .put("miners", miners.size()).put("workers", workers.length()).put("stratum", pool.optString("stratum", ""))
                .put("blocks_found", found);
        if (pool.has("best_share") && difficulty() > 0) a.put("best_share_percent", pool.getDouble("best_share") / difficulty() * 100.0);
        return a;
    }

    /** What the coinbases of the pool's blocks paid to the address. */
    JSONObject rewards(String address) throws Exception {
        if (address == null || decodeAddress(address) == null) throw new IllegalArgumentException("Invalid address " + address);
        JSONArray a = new JSONArray();
        long total = 0, mature = 0;
        for (Block b : blocks) {
            if (!b.pool) continue;
            for (Tx tx : b.txs) for (Out o : tx.outs) {
                if (!tx.coinbase || !address.equals(o.address)) continue;
                total += o.sats;
                if (!immature(o)) mature += o.sats;
                a.put(new JSONObject().put("height", b.height).put("hash", b.hash).put("txid", o.txid).put("amount", coins(o.sats))
                        .put("confirmations", confirmations(b.height)).put("mature", !immature(o)));
            }
        }
        return new JSONObject().put("address", address).put("rewards", a).put("total_rewards", coins(total))
                .put("mature_amount", coins(mature)).put("immature_amount", coins(total - mature));
    }

    /**
     * Takes a signed transaction into the mempool: its inputs must be known, unspent and mature
     * outputs worth at least its outputs. The txid is the double SHA-256 of the serialization
     * without marker, flag and witnesses, shown byte-reversed.
     */
    JSONObject broadcast(String hex) throws Exception {
        if (hex == null || !hex.matches("([0-9a-fA-F]{2})+")) throw new IllegalArgumentException("Transaction hex is malformed");
        byte[] raw = unhex(hex);
        ByteBuffer buf = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        List<String> prevouts = new ArrayList<>();
        Tx tx = new Tx();
        byte[] stripped;
        try {
            buf.getInt();
            boolean segwit = raw.length > 6 && raw[4] == 0 && raw[5] == 1;
            if (segwit) buf.position(6);
            int start = buf.position();
            long inputs = varInt(buf);
            for (long i = 0; i < inputs; i++) {
                byte[] prev = new byte[32];
                buf.get(prev);
                prevouts.add(hex(reverse(prev)) + ":" + (buf.getInt() & 0xffffffffL));
                skip(buf, varInt(buf) + 4);
            }
            long outputs = varInt(buf);
            for (long i = 0; i < outputs; i++) {
                long sats = buf.getLong();
                long size = varInt(buf);
                if (size > buf.remaining()) throw new IllegalStateException();
                byte[] script = new byte[(int) size];
                buf.get(script);
                boolean witness = script.length == 22 && script[1] == 20 || script.length == 34 && script[1] == 32;
                tx.outs.add(output(null, (int) i, sats, witness && script[0] == 0 ? encodeAddress(Arrays.copyOfRange(script, 2, script.length)) : null));
            }
            int end = buf.position();
            if (segwit) for (long i = 0; i < inputs; i++) for (long items = varInt(buf); items > 0; items--) skip(buf, varInt(buf));
            buf.getInt();
            if (buf.hasRemaining() || inputs == 0 || outputs == 0) throw new IllegalStateException();
            stripped = concat(Arrays.copyOfRange(raw, 0, 4), Arrays.copyOfRange(raw, start, end), Arrays.copyOfRange(raw, raw.length - 4, raw.length));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Transaction is malformed");
        }
        // Input scripts and witnesses are only skipped and never verified, so an unsigned or
        // wrongly signed spend is accepted here, unlike a Bitcoin-style node, which rejects a
        // spend whose witness does not satisfy the output it spends.
        List<Out> spent = new ArrayList<>();
        for (String prevout : prevouts) {
            Out o = outs.get(prevout);
            if (o == null) throw new IllegalArgumentException("Unknown input " + prevout);
            if (o.spentBy != null || spent.contains(o)) throw new IllegalArgumentException("Input already spent: " + prevout);
            if (immature(o)) throw new IllegalArgumentException("Input is an immature coinbase: " + prevout);
            spent.add(o);
        }
        long in = 0, out = 0;
        for (Out o : spent) in += o.sats;
        for (Out o : tx.outs) out += o.sats;
        if (out > in) throw new IllegalArgumentException("Outputs exceed inputs");
        String txid = hex(reverse(sha256d(stripped)));
        for (Out o : tx.outs) o.txid = txid;
        record(tx, txid, -1, spent);
        mempool.add(tx);
        return new JSONObject().put("txid", txid);
    }

    // ---- bech32 (BIP173, constant 1), hrp "vm", witness version 0 ----

    static int polymod(byte[] values) {
        int[] gen = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int chk = 1;
        for (byte v : values) {
            int top = chk >>> 25;
            chk = (chk & 0x1ffffff) << 5 ^ v;
            for (int i = 0; i < 5; i++) if ((top >> i & 1) != 0) chk ^= gen[i];
        }
        return chk;
    }

    static final byte[] HRP = {3, 3, 0, 22, 13}; // "vm" expanded: high bits, 0, low bits

    static byte[] convertBits(byte[] in, int from, int to, boolean pad) {
        int acc = 0, bits = 0, max = (1 << to) - 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : in) {
            acc = (acc << from | b & 0xff) & ((1 << from + to - 1) - 1);
            bits += from;
            while (bits >= to) out.write(acc >> (bits -= to) & max);
        }
        if (pad && bits > 0) out.write(acc << to - bits & max);
        else if (!pad && (bits >= from || (acc << to - bits & max) != 0)) return null;
        return out.toByteArray();
    }

    static String encodeAddress(byte[] program) {
        byte[] data = concat(new byte[]{0}, convertBits(program, 8, 5, true));
        int mod = polymod(concat(HRP, data, new byte[6])) ^ 1;
        StringBuilder sb = new StringBuilder("vm1");
        for (byte d : data) sb.append(CHARSET.charAt(d));
        for (int i = 0; i < 6; i++) sb.append(CHARSET.charAt(mod >> 5 * (5 - i) & 31));
        return sb.toString();
    }

    /** The witness program of a "vm" version 0 address, or null when it is none. */
    static byte[] decodeAddress(String address) {
        // Only lowercase addresses are accepted here, whereas BIP173 also allows an address
        // written entirely in uppercase.
        if (address == null || !address.startsWith("vm1") || address.length() < 14 || address.length() > 90) return null;
        byte[] data = new byte[address.length() - 3];
        for (int i = 0; i < data.length; i++) if ((data[i] = (byte) CHARSET.indexOf(address.charAt(i + 3))) < 0) return null;
        if (polymod(concat(HRP, data)) != 1 || data[0] != 0) return null;
        byte[] program = convertBits(Arrays.copyOfRange(data, 1, data.length - 6), 5, 8, false);
        return program != null && (program.length == 20 || program.length == 32) ? program : null;
    }

    // ---- bytes ----

    static long varInt(ByteBuffer b) {
        int first = b.get() & 0xff;
        return first < 0xfd ? first : first == 0xfd ? b.getShort() & 0xffff : first == 0xfe ? b.getInt() & 0xffffffffL : b.getLong();
    }

    static void skip(ByteBuffer b, long n) {
        b.position(Math.addExact(b.position(), Math.toIntExact(n)));
    }

    static byte[] varInt(long n) {
        return n < 0xfd ? new byte[]{(byte) n} : n <= 0xffff ? concat(new byte[]{(byte) 0xfd}, le(n, 2)) : concat(new byte[]{(byte) 0xfe}, le(n, 4));
    }

    static byte[] le(long v, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (v >>> 8 * i);
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    static byte[] sha256d(byte[] b) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(md.digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
