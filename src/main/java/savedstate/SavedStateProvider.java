/*
 * Supplies a Bundle holding the state an implementer wants saved.
 */
package savedstate;

import android.os.Bundle;

public interface SavedStateProvider {
    Bundle saveState();
}
