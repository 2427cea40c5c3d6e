/*
 * Runs a camera scanning screen on top of the inherited capture flow. It reads a scanning mode
 * from the launching intent before the parent's onCreate runs, so the field is already set during
 * the inherited setup. The mode decides where the show-code button leads: mode 1 replaces this
 * screen with card payment, and mode 2 opens manual code entry and passes its result back to this
 * screen's caller. Torch state lives in torchOff, and every torch change (light icon, volume keys,
 * back key, onPause) goes through enableTorch or disableTorch, which keep the icon in step. A
 * decode packs the result and its metadata into an intent and posts it to the handler installed by
 * createHandler.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.display.util.ScreenUtils;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.CaptureActivity;
import com.elmetia.pp.R;
import lib.log.util.LogUtils;

import java.util.Map;

public class QRScanActivity extends CaptureActivity
{
    private ImageView lightIcon;
    private TextView  tipText;
    private LinearLayout panelLayout;
    private LinearLayout infoLayout;
    private TextView     bottomText;
    private FrameLayout  previewFrame;
    private TextView     topText;

    /**
     * True while the torch counts as off, so the first tap on the light icon turns it on; the flag
     * and icon change even when the camera check in enableTorch or disableTorch skips the lamp
     * call.
     */
    private boolean torchOff = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A missing extra gives 0, which matches neither mode branch here or in onClick, so the
        // show-code button then does nothing.
        mScanningType = getIntent().getIntExtra("ext_normal1", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        lightIcon = (ImageView) findViewById(R.id.light);

        topText = (TextView) findViewById(R.id.topinfo);
        tipText = (TextView) findViewById(R.id.tipinfo);
        panelLayout = (LinearLayout) findViewById(R.id.bottomPanelLayout);
        bottomText = (TextView) findViewById(R.id.bottominfo);
        // Looked up with the capture library's resource id rather than the app's own R.
        statusView = (TextView) findViewById(com.google.zxing.client.android.R.id.status_view);
        if (mScanningType == 1)
        {
            bottomText.setText("");
            topText.setText("");
        } else if (mScanningType == 2)
        {
            bottomText.setText("");
            topText.setText("");
        }
        previewFrame = (FrameLayout) findViewById(R.id.preview_container);

        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);

        // getMetrics overwrites dm with the current default display size, which the square sizes
        // below are derived from.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int squareLen = (int) (dm.widthPixels * 0.5F);
        int qrlen = (int) (squareLen * 0.5F);
        // places the info panel below the vertically centred scan square
        int finderMaskPaddingTop = (dm.heightPixels - qrlen) / 2 + ScreenUtils.getStatusBarHeight(this) + 5;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the square's top edge plus its side, so the panel starts at the
        // square's bottom edge; for example, a 1080x1920 display with a 60 px status bar gives
        // squareLen 540, qrlen 270, padding (1920-270)/2+60+5 = 890 and a margin of 1160.
        lp.setMargins(0, finderMaskPaddingTop + qrlen, 0, 0);
        infoLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This is the same view as previewFrame, looked up again; its top margin is the
        // toolbar_height dimension, so the preview starts below that height.
        FrameLayout pcontainer = (FrameLayout) findViewById(R.id.preview_container);

        int marginTopPixel = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
        lp1.setMargins(0, marginTopPixel, 0, 0);
        pcontainer.setLayoutParams(lp1);
        // The camera is opened only after all layout parameters are set; onCameraCreated shows
        // previewFrame if the camera opened and hides it otherwise.
        openCamera();
    }

    @Override
    protected void onPause()
    {
        // Runs before the inherited pause logic, so leaving the screen resets the flag and icon
        // and switches the lamp off if the camera is open with a framing rectangle.
        disableTorch();
        super.onPause();
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btnLeft:
            finish();
            break;
        // Mode 1 replaces this screen with card payment. Mode 2 opens manual entry with request
        // 100 and keeps this screen open until onActivityResult. Any other mode does nothing.
        case R.id.btnShowCode:
            if (mScanningType == 1)
            {
                Intent pay = new Intent(QRScanActivity.this, CardPayActivity.class);
                startActivity(pay);
                finish();
            } else if (mScanningType == 2)
            {
                Intent pay = new Intent(QRScanActivity.this, QrCodeActivity.class);
                // Forwards this screen's ext_normal4 as ext_normal1, which QrCodeActivity reads as
                // its scan type (5 start, 6 end).
                pay.putExtra("ext_normal1", getIntent().getIntExtra("ext_normal4", 0));
                startActivityForResult(pay, 100);
            }
            break;
        case R.id.light:
            if (torchOff)
                enableTorch();
            else
                disableTorch();
            break;

        default:
            break;
        }
    }

    private void enableTorch()
    {
        torchOff = false;
        lightIcon.setImageResource(R.drawable.ic_flashlight_off);
        tipText.setText("");
        // The lamp is switched only when the camera is open and a framing rectangle exists;
        // otherwise only the flag, icon and tip text change.
        if (cameraManager.isOpen() && cameraManager.getFramingRectInPreview() != null)
        {
            cameraManager.openLight();
        }
    }

    private void disableTorch()
    {
        torchOff = true;
        lightIcon.setImageResource(R.drawable.ic_flashlight_on);
        tipText.setText("");
        if (cameraManager.isOpen() && cameraManager.getFramingRectInPreview() != null)
        {
            cameraManager.offLight();
        }
    }

    @Override
    public void createHandler()
    {
        // Installs a QRScanHandler in the inherited handler field; handleDecode posts its result
        // message to whichever handler is stored there.
        handler = new QRScanHandler(this, this, decodeFormats, decodeHints, characterSet,
                cameraManager);
    }

    @Override
    public void onCameraCreated(boolean isOpened)
    {
        previewFrame.setVisibility(isOpened ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode,
            float scaleFactor)
    {
        // The parent's decode handling runs first, then the inactivity timer is reset and the beep
        // plays, and only then is the result intent built.
        super.handleDecode(rawResult, barcode, scaleFactor);
        inactivityTimer.onActivity();

        beepManager.playBeepSoundAndVibrate();
        LogUtils.log("");

        // The result intent reuses the launching intent's action and the standard SCAN_RESULT
        // extra names; each optional extra is added only when the result carries it.
        Intent intent = new Intent(getIntent().getAction());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("SCAN_RESULT", rawResult.toString());
        intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
        byte[] rawBytes = rawResult.getRawBytes();
        // Raw bytes are attached only when they are present and non-empty.
        if (rawBytes != null && rawBytes.length > 0)
        {
            intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
        }
        Map<ResultMetadataType, ?> metadata = rawResult.getResultMetadata();
        if (metadata != null)
        {
            if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION))
            {
                intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION",
                        metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
            }
            // An absent metadata key gives null here, and the matching extra is left out.
            Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
            if (orientation != null)
            {
                intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
            }
            String ecLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
            if (ecLevel != null)
            {
                intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
            }
            @SuppressWarnings("unchecked")
            Iterable<byte[]> byteSegments = (Iterable<byte[]>) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
            if (byteSegments != null)
            {
                // Each byte segment becomes its own numbered extra, so two segments give
                // SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                int i = 0;
                for (byte[] byteSegment : byteSegments)
                {
                    intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
                    i++;
                }
            }
        }
        // The intent travels as the message object under qrcode_send_result; with no handler, the
        // built intent is dropped.
        if (handler != null)
        {
            Message message = Message.obtain(handler, R.id.qrcode_send_result, intent);
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        // Request 100 is the manual entry screen from mode 2; its result code and data pass
        // straight to this screen's caller, and this screen closes whatever the outcome.
        case 100:
            this.setResult(resultCode, data);
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Back is always consumed: with isCanBack false nothing happens; otherwise the torch
            // is turned off and the screen closes.
            if (isCanBack)
            {
                disableTorch();
                finish();
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys are consumed, so they control the torch instead of the volume; setTorch
            // runs on top of the guarded lamp call inside enableTorch or disableTorch.
            enableTorch();
            cameraManager.setTorch(true);
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            disableTorch();
            cameraManager.setTorch(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
