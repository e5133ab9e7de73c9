/*
 * Robolectric tests of ComponentNode in its Android roles: a saved-state registry that finds
 * providers by key and hands out restored bundles, a registrar of a recreation restorer, and a
 * helper that reads CheckBox button attributes and pushes tint lists and modes onto button and
 * check-mark drawables. The tests set ComponentNode's fields directly to set up each state. The
 * same field holds a Bundle in one test and a ColorStateList in another.
 */
package app.support;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.lifecycle.LegacySavedStateHandleController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collections.LinkedEntryMap;
import recreate.RecreatorProvider;
import savedstate.SavedStateProvider;

@RunWith(RobolectricTestRunner.class)
public class SupportAndroidTest {
    /**
     * Records the last tint list and mode it receives, so a test can tell which tint calls reached
     * the drawable. Both stay null until they are set.
     */
    static final class TintRecorder extends ColorDrawable {
        ColorStateList tint;
        PorterDuff.Mode mode;

        @Override
        public void setTintList(ColorStateList tint) {
            this.tint = tint;
        }

        @Override
        public void setTintMode(PorterDuff.Mode mode) {
            this.mode = mode;
        }
    }

    @Test
    public void registryFindsProvidersAndHandsRestoredStateOutOnce() {
        ComponentNode registry = new ComponentNode();
        SavedStateProvider handles = Bundle::new;
        registry.registerSavedStateProvider("other", Bundle::new);
        // Lookup gives null while only an unrelated key is registered. Registering under the exact
        // handles key makes that provider findable.
        assertNull(registry.findSavedStateHandlesProvider());
        registry.registerSavedStateProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", handles);
        assertSame(handles, registry.findSavedStateHandlesProvider());
        // Reusing a key that is already registered throws, even with a different provider.
        assertThrows(IllegalArgumentException.class, () -> registry.registerSavedStateProvider("other", handles));

        // Consuming before any restored bundle is supplied throws. The test then supplies one
        // through parent and sets visible before consuming.
        assertThrows(IllegalStateException.class, () -> registry.consumeRestoredState("a"));
        Bundle restored = new Bundle(), a = new Bundle();
        restored.putBundle("a", a);
        restored.putBundle("b", new Bundle());
        registry.parent = restored;
        registry.visible = true;
        // Each key is handed out once: a second read of "a" gives null. Once "b" is also taken,
        // parent is cleared to null.
        assertSame(a, registry.consumeRestoredState("a"));
        assertNull(registry.consumeRestoredState("a"));
        assertNotNull(registry.consumeRestoredState("b"));
        assertNull(registry.parent);
    }

    @Test
    public void registerRestorerCollectsTheRecreatedClassUntilStateIsSaved() {
        ComponentNode registry = new ComponentNode();
        // Called twice, yet the class name appears once in the saved list below.
        registry.registerRestorer();
        registry.registerRestorer();
        // The restorer is kept in extra and is also entered in the map in target under the
        // Restarter key.
        RecreatorProvider recreator = (RecreatorProvider) registry.extra;
        assertSame(recreator, ((LinkedEntryMap) registry.target).getEntry("androidx.savedstate.Restarter").value);
        assertEquals(Arrays.asList(LegacySavedStateHandleController.OnRecreation.class.getName()),
                recreator.saveState().getStringArrayList("classes_to_restore"));
        // With ignored cleared, a further registration throws IllegalStateException.
        registry.ignored = false;
        assertThrows(IllegalStateException.class, registry::registerRestorer);
    }

    @Test
    public void buttonAttributesAndTints() {
        // The AppCompat light theme backs both the CheckBox and the AppCompatCheckedTextView
        // below.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
        CheckBox box = new CheckBox(context, null, 0, 0);
        // Reads button, buttonTint and buttonTintMode from the attribute set. The text "multiply"
        // must come out as MULTIPLY on the box.
        new ComponentNode(box, 2).loadButtonAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.button, "@android:drawable/btn_default")
                .addAttribute(android.R.attr.buttonTint, "#ff0000")
                .addAttribute(android.R.attr.buttonTintMode, "multiply").build(), 0);
        assertNotNull(box.getButtonDrawable());
        assertEquals(Color.RED, box.getButtonTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, box.getButtonTintMode());

        CheckBox plain = new CheckBox(context, null, 0, 0);
        TintRecorder button = new TintRecorder();
        plain.setButtonDrawable(button);
        // With explicitName true and parent holding a tint list, applyButtonTint passes that list
        // to the drawable but not the mode in extra. As a result, mode stays null.
        ComponentNode tint = new ComponentNode(plain, 2);
        tint.parent = ColorStateList.valueOf(Color.BLUE);
        tint.explicitName = true;
        tint.extra = PorterDuff.Mode.SRC_IN;
        tint.applyButtonTint();
        assertSame(tint.parent, button.tint);
        assertNull(button.mode);

        AppCompatCheckedTextView text = new AppCompatCheckedTextView(context);
        TintRecorder mark = new TintRecorder();
        text.setCheckMarkDrawable(mark);
        // With visible true and extra holding a mode, applyCheckMarkTint sets only the mode. The
        // tint stays null, and the view keeps the very same drawable instance.
        ComponentNode markTint = new ComponentNode(text, 2);
        markTint.extra = PorterDuff.Mode.SRC_IN;
        markTint.visible = true;
        markTint.applyCheckMarkTint();
        assertEquals(PorterDuff.Mode.SRC_IN, mark.mode);
        assertNull(mark.tint);
        assertSame(mark, text.getCheckMarkDrawable());
    }
}
