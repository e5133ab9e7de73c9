/*
 * Saves and applies the theme picked in the settings toggle group. When a button becomes checked,
 * it maps that button to a night mode and writes the mode to "theme_mode" in "vmesh_settings". It
 * then makes that mode the app-wide default. Unchecked events are ignored.
 */
package app.wallet;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ThemeModeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SettingsFragment settingsFragment;

    public ThemeModeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int buttonId, boolean isChecked) {
        SettingsFragment fragment = this.settingsFragment;
        // Switching buttons can also report the old button as unchecked; only the checked event is
        // acted on, so a single mode is written.
        if (isChecked) {
            int mode;
            if (buttonId == 2131296751) {
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (buttonId == 2131296752) {
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else {
                // Any other button maps to MODE_NIGHT_YES, the same default SettingsFragment reads
                // when nothing is stored.
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // apply() updates the in-memory preferences at once, so code that reads "theme_mode"
            // after setDefaultNightMode below already sees the new value.
            fragment.requireContext().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).edit()
                    .putInt("theme_mode", mode).apply();
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }
}
