/*
 * Serves three roles, chosen by the constructor, and each role reuses the same untyped fields.
 * Kind 0 nodes form a singly linked chain of members through parent, with an optional name in
 * extra and visible, ignore and explicit-name flags. combine, simplify, prune, filterVisible and
 * withParent rebuild chains by copying nodes instead of mutating them. The no-argument constructor
 * makes a saved-state registry: target is an insertion-ordered provider map, parent holds restored
 * state and extra holds a recreator. The TextView constructor holds pending tint settings that the
 * apply methods push onto the view's drawable.
 */
package app.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LegacySavedStateHandleController;

import java.util.Iterator;
import java.util.Map;

import runtime.Checks;
import styling.CachedFetcher;
import widget.TintModes;

public final class ComponentNode {
    public final int kind;
    /**
     * Its meaning depends on the role: the next node toward the chain end, the restored Bundle
     * (set to null once emptied), or the pending tint ColorStateList.
     */
    public Object parent;
    public final Object target;
    /**
     * Holds the chain node's PropertyName (null when none or empty), the registry's
     * RecreatorProvider, or a view holder's PorterDuff tint mode.
     */
    public Object extra;
    public boolean explicitName;
    /**
     * Chain nodes that have this flag are kept by filterVisible and preferred by simplify;
     * consumeRestoredState requires it; for view holders it marks a pending tint mode.
     */
    public boolean visible;
    /**
     * Chain nodes that have this flag are dropped by prune; the registry starts with it true, and
     * registerRestorer throws once it is false.
     */
    public boolean ignored;

    public ComponentNode() {
        this.kind = 1;
        this.target = new collections.LinkedEntryMap();
        this.ignored = true;
    }

    public ComponentNode(Member component, ComponentNode parent, naming.PropertyName name, boolean explName, boolean visible, boolean ignore) {
        this.kind = 0;
        this.target = component;
        this.parent = parent;
        // A null or empty name is stored as null, so later code only needs to test extra for null.
        if (name == null || name.isEmpty()) {
            this.extra = null;
        } else {
            this.extra = name;
        }
        // An explicit flag with no name is rejected, while a name whose simpleName is empty
        // quietly becomes non-explicit.
        if (explName) {
            if (this.extra == null) {
                throw new IllegalArgumentException("Cannot pass true for 'explName' if name is null/empty");
            }
            if (name.simpleName.isEmpty()) {
                explName = false;
            }
        }
        this.explicitName = explName;
        this.visible = visible;
        this.ignored = ignore;
    }

    public ComponentNode(TextView view, int kind) {
        this.kind = kind;
        this.parent = null;
        this.extra = null;
        this.explicitName = false;
        this.visible = false;
        this.target = view;
    }

    /**
     * Appends node after the last link by copying each node on the path: for A -> B, combine(X)
     * yields new A' -> B' -> X and leaves the original chain untouched.
     */
    public ComponentNode combine(ComponentNode node) {
        ComponentNode parentNode = (ComponentNode) this.parent;
        return parentNode == null ? withParent(node) : withParent(parentNode.combine(node));
    }

    /**
     * Nothing happens when the button has no drawable or when neither a tint list nor a tint mode
     * is pending.
     */
    public void applyButtonTint() {
        CompoundButton compoundButton = (CompoundButton) this.target;
        Drawable buttonDrawable = compoundButton.getButtonDrawable();
        if (buttonDrawable != null) {
            if (this.explicitName || this.visible) {
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views that share the resource.
                Drawable drawable = buttonDrawable.mutate();
                if (this.explicitName) {
                    drawable.setTintList((ColorStateList) this.parent);
                }
                if (this.visible) {
                    drawable.setTintMode((PorterDuff.Mode) this.extra);
                }
                // The mutated drawable is synced to the view's current drawable state before it is
                // set back.
                if (drawable.isStateful()) {
                    drawable.setState(compoundButton.getDrawableState());
                }
                compoundButton.setButtonDrawable(drawable);
            }
        }
    }

    /**
     * Same steps as applyButtonTint, applied to the check mark.
     */
    public void applyCheckMarkTint() {
        AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) this.target;
        Drawable checkMarkDrawable = checkedTextView.getCheckMarkDrawable();
        if (checkMarkDrawable != null) {
            if (this.explicitName || this.visible) {
                Drawable drawable = checkMarkDrawable.mutate();
                if (this.explicitName) {
                    drawable.setTintList((ColorStateList) this.parent);
                }
                if (this.visible) {
                    drawable.setTintMode((PorterDuff.Mode) this.extra);
                }
                if (drawable.isStateful()) {
                    drawable.setState(checkedTextView.getDrawableState());
                }
                checkedTextView.setCheckMarkDrawable(drawable);
            }
        }
    }

    /**
     * Returns the Bundle stored under key and removes it. Returns null if the key is absent or no
     * restored state remains. Once the restored Bundle is empty it is dropped, so later calls
     * return null at once.
     */
    public Bundle consumeRestoredState(String key) {
        if (!this.visible) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        Bundle bundle = (Bundle) this.parent;
        if (bundle != null) {
            Bundle state = bundle.getBundle(key);
            Bundle current = (Bundle) this.parent;
            if (current != null) {
                current.remove(key);
            }
            Bundle remaining = (Bundle) this.parent;
            if (remaining == null || remaining.isEmpty()) {
                this.parent = null;
            }
            return state;
        }
        return null;
    }

    /**
     * Linear scan of the registered providers for the fixed SavedStateHandles key; returns null if
     * nothing is registered under it.
     */
    public savedstate.SavedStateProvider findSavedStateHandlesProvider() {
        Iterator iterator = ((collections.LinkedEntryMap) this.target).iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Checks.checkNotNullValue(entry, "components");
            String key = (String) entry.getKey();
            savedstate.SavedStateProvider provider = (savedstate.SavedStateProvider) entry.getValue();
            if (Checks.areEqual(key, "androidx.lifecycle.internal.SavedStateHandlesProvider")) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Index 1 is tried first as the button drawable. Index 0 is used only when 1 is absent, zero
     * or not found. Indices 2 and 3 give the tint list and the tint mode.
     */
    public void loadButtonAttributes(AttributeSet attributeSet, int defStyleAttr) {
        CompoundButton compoundButton = (CompoundButton) this.target;
        Context context = compoundButton.getContext();
        int[] attrs = styles.Styleables.compoundButton;
        CachedFetcher attributes = CachedFetcher.obtain(context, attributeSet, attrs, defStyleAttr);
        TypedArray typedArray = attributes.typedArray;
        ViewCompat.saveAttributeDataForStyleable(compoundButton, compoundButton.getContext(), attrs, attributeSet, attributes.typedArray, defStyleAttr, 0);
        try {
            boolean buttonSet = false;
            if (typedArray.hasValue(1)) {
                int resourceId = typedArray.getResourceId(1, 0);
                if (resourceId != 0) {
                    try {
                        compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), resourceId));
                        buttonSet = true;
                    } catch (Resources.NotFoundException e) {
                        // falls back to the plain button attribute below
                    }
                }
            }
            if (!buttonSet && typedArray.hasValue(0)) {
                int resourceId2 = typedArray.getResourceId(0, 0);
                if (resourceId2 != 0) {
                    compoundButton.setButtonDrawable(AppCompatResources.getDrawable(compoundButton.getContext(), resourceId2));
                }
            }
            if (typedArray.hasValue(2)) {
                compoundButton.setButtonTintList(attributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                compoundButton.setButtonTintMode(TintModes.parse(typedArray.getInt(3, -1), null));
            }
        } finally {
            // Recycling in finally frees the typed array even if a drawable lookup from index 0
            // throws.
            attributes.recycle();
        }
    }

    /**
     * Links provider at the tail, so providers keep their registration order. A key already bound
     * to a provider leaves the map unchanged and throws.
     */
    public void registerSavedStateProvider(String key, savedstate.SavedStateProvider provider) {
        Checks.checkNotNullParameter(provider, "provider");
        collections.LinkedEntryMap providers = (collections.LinkedEntryMap) this.target;
        collections.LinkedEntry existing = providers.getEntry(key);
        savedstate.SavedStateProvider previous = null;
        if (existing != null) {
            previous = (savedstate.SavedStateProvider) existing.value;
        } else {
            collections.LinkedEntry added = new collections.LinkedEntry(key, provider);
            // size is raised by hand because the entry is linked here and not through a map
            // method.
            providers.size++;
            collections.LinkedEntry tail = providers.tail;
            if (tail == null) {
                providers.head = added;
                providers.tail = added;
            } else {
                tail.next = added;
                added.previous = tail;
                providers.tail = added;
            }
        }
        if (previous != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }

    /**
     * Allowed only while ignored is true. The RecreatorProvider is created on first use and bound
     * to this registry. If OnRecreation has no no-argument constructor, the reflection check
     * throws before the class name is recorded.
     */
    public void registerRestorer() {
        if (this.ignored) {
            recreate.RecreatorProvider provider = (recreate.RecreatorProvider) this.extra;
            if (provider == null) {
                provider = new recreate.RecreatorProvider(this);
            }
            this.extra = provider;
            try {
                LegacySavedStateHandleController.OnRecreation.class.getDeclaredConstructor(new Class[0]);
                recreate.RecreatorProvider current = (recreate.RecreatorProvider) this.extra;
                if (current != null) {
                    current.classNames.add(LegacySavedStateHandleController.OnRecreation.class.getName());
                    return;
                }
                return;
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + LegacySavedStateHandleController.OnRecreation.class.getSimpleName() + " must have default constructor in order to be automatically recreated", e);
            }
        }
        throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
    }

    /**
     * Collapses the chain bottom-up after simplifying the parent. A named node keeps its parent
     * only if that parent is named. An unnamed node gives way to a named parent. For two unnamed
     * nodes, the visible one is kept when visibility differs; otherwise both are kept. Example:
     * A(named) -> B(unnamed, hidden) -> C(unnamed, visible): B gives way to C, then A drops the
     * unnamed C, leaving A alone.
     */
    public ComponentNode simplify() {
        ComponentNode parentNode = (ComponentNode) this.parent;
        if (parentNode == null) {
            return this;
        }
        ComponentNode simplifiedParent = parentNode.simplify();
        if (this.extra != null) {
            return simplifiedParent.extra == null ? withParent(null) : withParent(simplifiedParent);
        }
        if (simplifiedParent.extra != null) {
            return simplifiedParent;
        }
        if (this.visible != simplifiedParent.visible) {
            return this.visible ? withParent(null) : simplifiedParent;
        }
        return withParent(simplifiedParent);
    }

    /**
     * Returns this when the parent is the same object, so callers can use == to detect an
     * unchanged chain.
     */
    public ComponentNode withParent(ComponentNode node) {
        if (node == ((ComponentNode) this.parent)) {
            return this;
        }
        return new ComponentNode((Member) this.target, node, (naming.PropertyName) this.extra, this.explicitName, this.visible, this.ignored);
    }

    /**
     * Removes ignored nodes and returns null when every node is ignored. An unchanged tail is
     * shared, and a node is copied only when its pruned parent differs.
     */
    public ComponentNode prune() {
        if (!this.ignored) {
            ComponentNode parentNode = (ComponentNode) this.parent;
            if (parentNode != null) {
                ComponentNode prunedParent = parentNode.prune();
                return prunedParent != parentNode ? withParent(prunedParent) : this;
            }
            return this;
        }
        ComponentNode parentNode2 = (ComponentNode) this.parent;
        return parentNode2 == null ? null : parentNode2.prune();
    }

    public ComponentNode withoutParent() {
        return this.parent == null ? this : new ComponentNode((Member) this.target, null, (naming.PropertyName) this.extra, this.explicitName, this.visible, this.ignored);
    }

    /**
     * Keeps only visible nodes, relinking each one to the next visible node below it. Example:
     * A(visible) -> B(hidden) -> C(visible) becomes a new A' -> C; the result is null when no node
     * is visible.
     */
    public ComponentNode filterVisible() {
        ComponentNode parentNode = (ComponentNode) this.parent;
        ComponentNode visibleParent = parentNode == null ? null : parentNode.filterVisible();
        return this.visible ? withParent(visibleParent) : visibleParent;
    }

    @Override // java.lang.Object
    public String toString() {
        // Kind 0 prints the member and its flags, then the rest of the chain after a comma.
        switch (this.kind) {
            case 0:
                String sb = ((Member) this.target).toString() + "[visible=" + this.visible + ",ignore=" + this.ignored + ",explicitName=" + this.explicitName + "]";
                ComponentNode parentNode = (ComponentNode) this.parent;
                if (parentNode == null) {
                    return sb;
                }
                return sb + ", " + parentNode.toString();
            default:
                return super.toString();
        }
    }
}
