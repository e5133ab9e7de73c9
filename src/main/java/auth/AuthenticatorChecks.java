/*
 * Decides whether a bitmask of androidx biometric authenticator flags can be requested on the
 * running API level, and whether that mask includes the device credential. Both checks are static
 * and depend only on the mask and the SDK level.
 */
package auth;

import android.os.Build;

import androidx.biometric.BiometricManager.Authenticators;

/** The authenticator combinations that BiometricPrompt.PromptInfo accepts on this API level. */
public final class AuthenticatorChecks {
    private AuthenticatorChecks() {
    }

    /**
     * Any mask outside the listed cases is accepted only when it is 0. A mask that carries an
     * extra, unlisted bit therefore returns false.
     */
    public static boolean isSupportedCombination(int authenticators) {
        switch (authenticators) {
            case Authenticators.BIOMETRIC_STRONG:
            case Authenticators.BIOMETRIC_WEAK:
            case Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL:
                return true;
            case Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL:
                // not on API 28 and 29
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
            case Authenticators.DEVICE_CREDENTIAL:
                // Device credential on its own needs API 30 (R) or later.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
            default:
                return authenticators == 0;
        }
    }

    /**
     * True whenever the DEVICE_CREDENTIAL bit is set, whatever other bits come with it.
     */
    public static boolean allowsDeviceCredential(int authenticators) {
        return (authenticators & Authenticators.DEVICE_CREDENTIAL) != 0;
    }
}
