package styles;

public final class Styleables {
    private Styleables() {
    }

    /** button, buttonCompat, buttonTint, buttonTintMode; the framework has no buttonCompat, so it repeats button. */
    public static final int[] compoundButton = {
            android.R.attr.button, android.R.attr.button, android.R.attr.buttonTint, android.R.attr.buttonTintMode};
}
