// Stand-in for android-gif-drawable's GifDrawable (its native code won't load here): shows a GIF's first frame.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(byte[] bytes) throws IOException {
        super(null, firstFrame(bytes));
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        Bitmap bitmap = bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null) {
            throw new IOException("not a GIF");
        }
        return bitmap;
    }
}
