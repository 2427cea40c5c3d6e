// Stand-in for HtmlTextView's HtmlHttpImageGetter (not served): loads <img> sources over HTTP in the background and
// shows each in the text once it has come.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView view;

    public HtmlHttpImageGetter(TextView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        // Each image gets its own thread, where the library loads images through an AsyncTask.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                drawable.addLevel(0, 0, new BitmapDrawable(view.getResources(), bitmap));
                                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                view.setText(view.getText());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return drawable;
    }
}
