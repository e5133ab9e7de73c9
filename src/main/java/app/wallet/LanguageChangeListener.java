package app.wallet;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;

import de.lorsatec.vargamesh.R;

public final class LanguageChangeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int id, boolean checked) {
        // Only the checked event acts. The uncheck of the previous button is ignored.
        if (checked) {
            // Any id other than lang_de selects English.
            LocaleListCompat locales = LocaleListCompat.forLanguageTags(id == R.id.lang_de ? "de" : "en");
            // From API 33 the platform applies the app locale; before that it is stored and re-applied
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }
}
