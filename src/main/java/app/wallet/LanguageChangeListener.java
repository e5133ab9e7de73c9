package app.wallet;

import android.os.Build;

import de.lorsatec.vargamesh.R;

public final class LanguageChangeListener implements t1.f_2 {

    @Override
    public final void a(int id, boolean checked) {
        // Only the checked event acts. The uncheck of the previous button is ignored.
        if (checked) {
            // Any id other than lang_de selects English.
            K.f_2 locales = K.f_2.a(id == R.id.lang_de ? "de" : "en");
            // From API 33 the platform applies the app locale; before that it is stored and re-applied
            if (Build.VERSION.SDK_INT >= 33) {
                Object localeManager = g.n_2.c();
                if (localeManager != null) {
                    g.l_2.b(localeManager, g.k_2.a(locales.a.a.toLanguageTags()));
                }
            } else if (!locales.equals(g.n_2.d_2)) {
                synchronized (g.n_2.k) {
                    g.n_2.d_2 = locales;
                    g.n_2.a();
                }
            }
        }
    }
}
