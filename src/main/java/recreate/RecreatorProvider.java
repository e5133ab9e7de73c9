package recreate;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.support.ComponentNode;
import savedstate.SavedStateProvider;

/**
 * Saves the names of the classes to recreate; registers itself with the registry on creation.
 */
public final class RecreatorProvider implements SavedStateProvider {
    public final Set<String> classNames = new LinkedHashSet<>();

    public RecreatorProvider(ComponentNode registry) {
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("classes_to_restore", new ArrayList<>(this.classNames));
        return bundle;
    }
}
