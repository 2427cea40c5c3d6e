/*
 * Builds a popup from code with one text item. The item closes the popup and starts the gallery
 * picker for a result, so the activity's onActivityResult must look for request code 2. show
 * places the popup at the top end of the anchor's window.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Menu dropped from the top right of the title bar; its item opens the photo album.
 */
public class MenuPopup extends PopupWindow {

    public MenuPopup(final Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE333333);
        // 12 dp in pixels, for example 36 px at density 3.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        TextView album = new TextView(activity);
        album.setText("从相册选择");
        album.setTextColor(0xFFFFFFFF);
        album.setPadding(padding, padding, padding, padding);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the popup is not still open over the activity when the picker
                // returns.
                dismissMenu();
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        });
        content.addView(album);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A background drawable, here transparent, lets outside touches dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor, int yOffset) {
        // The anchor supplies only the window; the position is measured from the window's top end
        // corner.
        showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, yOffset);
    }

    public void dismissMenu() {
        dismiss();
    }
}
