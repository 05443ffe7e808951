package android.support.v4.media;

/**
 * Starts a StringBuilder with the given text, for chained appends.
 */
public class b {

    public static StringBuilder d(String s) {
        return new StringBuilder(s);
    }
}
