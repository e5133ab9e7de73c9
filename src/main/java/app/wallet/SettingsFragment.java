/*
 * Fills the settings screen from stored preferences and the current locale, then wires each
 * control to a listener that applies changes. It shows a version line, gives each of seven link
 * buttons a LinkClickListener with its index, and sets the release-notification switch from the
 * "vmesh_settings" preferences. It checks the language button that matches the app locale, and the
 * theme button that matches the stored "theme_mode". Every listener is added after its control's
 * initial state is set, so restoring the screen does not fire change handlers.
 */
package app.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public final class SettingsFragment extends Fragment {

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        ((TextView) v.findViewById(2131296781)).setText(getString(2131886366, "0.3.0"));
        int[] linkButtonIds = {2131296794, 2131296632, 2131296383, 2131296403, 2131296412, 2131296330, 2131296583};
        // Each button's place in linkButtonIds becomes its index for LinkClickListener, so
        // reordering the array changes which index a button sends.
        for (int i = 0; i < 7; i++) {
            v.findViewById(linkButtonIds[i]).setOnClickListener(new LinkClickListener(this, i));
        }
        MaterialSwitch materialSwitch = v.findViewById(2131296588);
        // The switch is set before its listener is attached below, so loading the saved flag does
        // not count as a user change; the flag defaults to off.
        materialSwitch.setChecked(requireContext().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).getBoolean("release_notifications", false));
        materialSwitch.setOnCheckedChangeListener(new NotificationSwitchListener(0, this));
        MaterialButtonToggleGroup group = v.findViewById(2131296494);
        // Uses the first app-level locale when one is set and the device default otherwise; only
        // the language "de" selects the first button, and every other language selects the second.
        boolean isDe = "de".equals((AppCompatDelegate.getApplicationLocales().isEmpty() ? Locale.getDefault() : AppCompatDelegate.getApplicationLocales().get(0)).getLanguage());
        group.check(isDe ? 2131296492 : 2131296493);
        group.addOnButtonCheckedListener(new LanguageChangeListener());

        MaterialButtonToggleGroup themeGroup = v.findViewById(2131296750);
        // A stored value other than MODE_NIGHT_NO or MODE_NIGHT_FOLLOW_SYSTEM selects the third
        // button, matching ThemeModeListener's fallback to MODE_NIGHT_YES.
        int currentMode = requireContext().getSharedPreferences("vmesh_settings", Context.MODE_PRIVATE).getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_YES);
        // With nothing stored, the MODE_NIGHT_YES default checks the third button.
        if (currentMode == AppCompatDelegate.MODE_NIGHT_NO) themeGroup.check(2131296751);
        else if (currentMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) themeGroup.check(2131296752);
        else themeGroup.check(2131296749);

        // Added after the initial check, so restoring the stored mode does not write it back or
        // reapply it.
        themeGroup.addOnButtonCheckedListener(new ThemeModeListener(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(2131492913, group, false);
    }
}
