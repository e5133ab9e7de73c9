package app.wallet;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Handles the theme toggle group in SettingsFragment and stores the chosen night mode.
 */
public final class ThemeModeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SettingsFragment settingsFragment;

    public ThemeModeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {
        SettingsFragment fragment = this.settingsFragment;
        // Only the newly checked button acts, so the uncheck event from the previous button writes
        // nothing.
        if (isChecked) {
            int mode;
            if (buttonId == 2131296751) {
                mode = 1;
            } else if (buttonId == 2131296752) {
                mode = -1;
            } else {
                // Any other button maps to 2, the same default SettingsFragment reads when nothing
                // is stored.
                mode = 2;
            }
            fragment.requireContext().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).edit()
                    .putInt("theme_mode", mode).apply();
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }
}
