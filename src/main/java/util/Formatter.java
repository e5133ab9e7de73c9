package util;

import java.util.Locale;

/** Number texts for the explorer screens, always with '.' as the decimal separator. */
public final class Formatter {
    private static final String[] HASHRATE_UNITS = {"H/s", "kH/s", "MH/s", "GH/s", "TH/s", "PH/s", "EH/s"};

    private Formatter() {
    }

    /** Coin amounts with 8 decimals, e.g. 1.5 gives "1.50000000". */
    public static String formatAmount(double value) {
        return formatFixed(value, 8);
    }

    public static String formatFixed(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /** Steps of 1000, e.g. 1234567 gives "1.23 MH/s". */
    public static String formatHashrate(double hashesPerSecond) {
        int unit = 0;
        while (hashesPerSecond >= 1000.0 && unit < HASHRATE_UNITS.length - 1) {
            hashesPerSecond /= 1000.0;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", hashesPerSecond, HASHRATE_UNITS[unit]);
    }
}
