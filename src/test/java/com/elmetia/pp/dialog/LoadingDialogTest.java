/*
 * Checks that the dialog built by createLoadingDialog shows the given tip with an animation
 * attached to its image. It also checks that the cancelable flag decides whether the back key
 * dismisses the dialog and fires the cancel listener. One counter is shared by both dialogs, so a
 * final count of 1 means only the cancelable one reported a cancel.
 */
package com.elmetia.pp.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsTipWithSpinningImageAndCancelsOnlyWhenAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger cancels = new AtomicInteger();

        // This dialog is not cancelable: back must leave it showing and must not call the
        // listener.
        Dialog locked = LoadingDialog.createLoadingDialog(activity, "正在提交", false, d -> cancels.incrementAndGet());
        locked.show();
        TextView tip = locked.findViewById(R.id.tipTextView);
        ImageView img = locked.findViewById(R.id.img);
        assertEquals("正在提交", tip.getText().toString());
        assertNotNull(img.getAnimation());
        locked.onBackPressed();
        // Idling the looper lets any posted dismissal run before the state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(locked.isShowing());
        assertEquals(0, cancels.get());

        Dialog open = LoadingDialog.createLoadingDialog(activity, "加载中", true, d -> cancels.incrementAndGet());
        open.show();
        open.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(open.isShowing());
        assertEquals(1, cancels.get());
    }
}
