package styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The styled attributes of a view, obtained once and read by index until recycled.
 */
public final class CachedFetcher {
    public final TypedArray typedArray;

    private CachedFetcher(TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    public static CachedFetcher obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new CachedFetcher(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    public ColorStateList getColorStateList(int index) {
        return this.typedArray.getColorStateList(index);
    }

    public void recycle() {
        this.typedArray.recycle();
    }
}
