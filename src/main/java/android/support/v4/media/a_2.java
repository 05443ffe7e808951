package android.support.v4.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.EditText;

/**
 * Small shared helpers the app calls by these short names.
 */
public class a_2 {

    /** True when the field holds no text. */
    public static boolean C(EditText editText) {
        return editText.getText().toString().isEmpty();
    }

    /** Appends the string resource and the suffix to sb, e.g. "Error code" + " 33". */
    public static String m(Context context, int resId, StringBuilder sb, String suffix) {
        sb.append(context.getString(resId));
        sb.append(suffix);
        return sb.toString();
    }

    /** Sets the window background to the given colour; 0 is transparent. */
    public static void z(int color, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(color));
    }
}
