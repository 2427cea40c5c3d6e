// Stand-in for the app's modified GifImageView of android-gif-drawable (native code won't load here): a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public enum ImageType {
        GIF, PNG
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** GIFs show their first frame, so both kinds are drawn alike. */
    public void setType(ImageType type) {
    }

    /** Back to the unzoomed image when its page is selected; this view doesn't zoom, so nothing is undone. */
    public void reset() {
    }
}
