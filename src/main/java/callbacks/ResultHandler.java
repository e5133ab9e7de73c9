package callbacks;

import androidx.activity.result.ActivityResultCallback;

/** Callback of MainActivity's permission request; scheduling does not wait on the answer. */
public final class ResultHandler implements ActivityResultCallback {
    public final int mode;

    public ResultHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(Object result) {
    }
}
