/*
 * Lets the user type the six-character code of a parking spot instead of scanning it, and returns
 * the matching point with its park to the caller. The scan type from the intent picks the mode: 5
 * looks up a start point, and 6 looks up an end point after loading the stored car location as the
 * start point to compare against. Submitting starts a QrCodeTask with the type. checkInputCode
 * resolves the code against park maps through ChannelHelper, and requestParkList,
 * handleParkListResult and downloadParkMap fetch park data and maps. onActionReceived completes a
 * lookup once a download result arrives. Every path that finds a point ends in returnPoiResult
 * with result code 3001.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.views.EditTextWithDel;
import lib.log.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeActivity extends BaseActivity
{

    /**
     * Park resolved from the code's prefix in checkInputCode; downloadParkMap sends it to the
     * download service, and onActionReceived saves it as JSON under park.
     */
    FinderPark currentPark;
    /**
     * In end mode this holds the saved car location, and it is compared with endPoi to detect
     * another map or the very same point.
     */
    FinderPoi  startPoi;
    FinderPoi  endPoi;
    private int scanType;
    /**
     * These mode values match the scan type passed in ext_normal1: 5 for a start point, 6 for an
     * end point.
     */
    private final int startMode   = 5;
    private final int endMode     = 6;
    /**
     * onActionReceived uses this mode to choose which point to look up after a download reports
     * success.
     */
    int               pendingType;
    EditTextWithDel   inputField;
    String            inputCode;
    Button            submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        scanType = getIntent().getIntExtra("ext_normal1", 0);
        // Only end mode needs a start point, parsed from the CarLocation preference as JSON.
        if (scanType == endMode)
        {
            startPoi = gson.fromJson(PrefStore.getInstance().getString("CarLocation", ""),
                    FinderPoi.class);
        }

        initViews();
        titleView.setText("");
        inputField = (EditTextWithDel) findViewById(R.id.inputNum);
        inputField.setBackgroundColor(this.getResources().getColor(
                R.color.inputField_background));
        // the keyboard is opened manually in onClick
        inputField.setFocusable(false);
        inputField.addTextChangedListener(inputWatcher);
        submitButton = (Button) findViewById(R.id.btnQuery);
        // Submit is styled as enabled only with more than five non-space characters; the watcher
        // below re-applies this on every edit.
        setButtonEnabledStyle(submitButton,
                inputField.getText().toString().trim().length() > 5);
    }

    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // Trims before counting, so surrounding spaces do not count here; this only styles the
            // button, and onClick checks the exact length on its own.
            setButtonEnabledStyle(submitButton, s.toString().trim().length() > 5);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.inputNum:
            // The first tap makes the field focusable and opens the keyboard if it is hidden;
            // dispatchTouchEvent removes focusability again after a touch outside.
            if (!inputField.isFocused())
            {
                inputField.setFocusable(true);
                inputField.setFocusableInTouchMode(true);
                inputField.requestFocus();
                if (!NetworkUtils.isKeyboardShown(this))
                {
                    NetworkUtils.showKeyboard(this);
                }
            }
            break;
        case R.id.btnQuery:
            // Read untrimmed, so the six-character check below counts spaces as characters.
            inputCode = inputField.getText().toString();
            if (StringUtils.isEmpty(inputCode))
            {
                ToastHelper.showToast(this, "");
            } else
            {
                // Only an exact length of 6 starts QrCodeTask 2001 with the scan type; any other
                // non-empty length only shows a toast.
                if (inputCode.length() != 6)
                {
                    ToastHelper.showToast(this, "\u4e8c\u7ef4\u7801\u53ea\u80fd\u662f6\u4f4d");
                } else
                {
                    QrCodeTask netHandle = new QrCodeTask(this, 2001);
                    netHandle.execute(Integer.valueOf(scanType));
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles the park list response and saves the last update time.
     */
    void handleParkListResult(NetResult result, int type)
    {
        // The progress dialog closes first, whatever the result code.
        closeProgressDialog();
        try
        {
            // Code 1001 carries data: the timestamp is stored as FinderParkLasttime, which the
            // next requestParkList sends, and a non-empty rows array starts QrCodeTask 2002 with
            // the parsed parks and the same type. Code 1002 means the code belongs to no park.
            // Other codes show a toast only when needShowMessage allows.
            if (result.code == 1001)
            {
                JSONObject object = new JSONObject(result.result);
                if (!object.isNull("timestamp"))
                {
                    PrefStore.getInstance().putString("FinderParkLasttime", object.getString("timestamp"));
                }
                if (!object.isNull("rows"))
                {
                    List parks = gson.fromJson(object.getString("rows"), new ParkListTypeToken(this).getType());
                    if (parks != null && parks.size() > 0)
                    {
                        new QrCodeTask(this, 2002).execute(parks, Integer.valueOf(type));
                    }
                }
            } else if (result.code == 1002)
            {
                ToastHelper.showToast(this, getString(R.string.error_not_qrcode_in_this_park));
            } else if (needShowMessage(result))
            {
                ToastHelper.showToast(this, result.message);
            }
        } catch (JSONException e)
        {
            // A malformed body is only logged, and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the entered code and returns a result code describing the outcome.
     */
    int checkInputCode(int type)
    {
        // Outcomes: 3009 when the park has a map but no point matches the code; 3003 when
        // hasParkMap is false; 3006 for an end point on another map in a single-floor park; 3007
        // when end and start are the same point; 3002 otherwise, after a returned point or for a
        // type that is neither mode.
        int ret = 3009;
        ChannelHelper.init(this);
        // The park key is the code without its last four characters, so a code AB1234 looks up
        // park AB; ChannelHelper.init is called before each ChannelHelper lookup.
        currentPark = ChannelHelper.findPark(inputCode.substring(0, inputCode.length() - 4));
        ChannelHelper.init(this);
        if (ChannelHelper.hasParkMap(inputCode.substring(0, inputCode.length() - 4)))
        {
            if (type == startMode)
            {
                ChannelHelper.init(this);
                startPoi = ChannelHelper.findPoi(currentPark.getPark_id(), inputCode, 2);
                if (startPoi == null)
                {
                    return ret;
                }
                LogUtils.log("" + startPoi.getMap_id());
                startPoi.setCode(inputCode);
                returnPoiResult(startPoi);
            } else if (type == endMode)
            {
                ChannelHelper.init(this);
                endPoi = ChannelHelper.findPoi(currentPark.getPark_id(), inputCode, 2);
                if (endPoi == null)
                {
                    return ret;
                }
                // Single-floor parks (multi_floor 0) clear IsCrossLayer first, then reject an end
                // point on another map with 3006.
                if (currentPark.getMulti_floor() == 0)
                {
                    PrefStore.getInstance().putBoolean("IsCrossLayer", false);
                    if (startPoi.getMap_id() != endPoi.getMap_id())
                    {
                        return 3006;
                    }
                    if (endPoi.getPoi().equals(startPoi.getPoi()))
                    {
                        return 3007;
                    }
                    endPoi.setCode(inputCode);
                    returnPoiResult(endPoi);
                } else
                {
                    // Multi-floor parks accept an end point on another map and set IsCrossLayer;
                    // on the same map they reject the same point with 3007 and otherwise clear the
                    // flag.
                    if (startPoi.getMap_id() != endPoi.getMap_id())
                    {
                        PrefStore.getInstance().putBoolean("IsCrossLayer", true);
                    } else
                    {
                        if (endPoi.getPoi().equals(startPoi.getPoi()))
                        {
                            return 3007;
                        }
                        PrefStore.getInstance().putBoolean("IsCrossLayer", false);
                    }
                    LogUtils.log("" + endPoi.getMap_id());
                    endPoi.setCode(inputCode);
                    returnPoiResult(endPoi);
                }
            }
            // On the success paths returnPoiResult has already called finish, so this 3002 reaches
            // the method's caller while the screen is closing.
            ret = 3002;
        } else
        {
            ret = 3003;
        }
        return ret;
    }

    void requestParkList(int type)
    {
        // The stored FinderParkLasttime goes with the request, and the mode travels inside
        // ParkListCallback for the reply.
        NetHelper.requestFinderParks(PrefStore.getInstance().getString("FinderParkLasttime", ""),
                new ParkListCallback(this, type));
    }

    void downloadParkMap()
    {
        // Without a network only a toast is shown; otherwise a progress dialog opens and the
        // service gets the current park plus this class's name as ext_normal2.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            ToastHelper.showToastRes(this, R.string.err_network);
        } else
        {
            showDialogByStringId(R.string.errmsg_unknown);
            Intent intent = new Intent(this, DownloadParkMapService.class);
            intent.putExtra("ext_normal1", currentPark);
            intent.putExtra("ext_normal2", "QrCodeActivity");
            startService(intent);
        }
    }

    /**
     * 返回Poi结果及当前停车场
     *
     * @param poi 要返回的poi
     */
    private void returnPoiResult(FinderPoi poi)
    {
        // QRScanActivity passes this result code and both extras unchanged to its own caller when
        // it was the one that started this screen.
        Intent otherCodeIntent = new Intent();
        otherCodeIntent.putExtra("ext_normal1", poi);
        otherCodeIntent.putExtra("ext_normal2", currentPark);
        setResult(3001, otherCodeIntent);
        finish();
    }

    private void showErrorAndDismiss(String msg)
    {
        // The dialog goes into the inherited dialog field, replacing whatever that field held.
        dialog = new ConfirmDialog(this, R.layout.dialog_feedback, msg, "", "", null, "", null, null);
        dialog.show();
    }

    final void showFloorDialog()
    {
        // Reads startPoi's floor, so a start point must be set before this is called.
        dialog = new ConfirmDialog(this, R.layout.dialog_feedback, "" + startPoi.getFloor() + "", "", "", null, "", null, null);
        dialog.show();
    }

    @Override
    public final void onActionReceived(int op, Intent intent)
    {
        super.onActionReceived(op, intent);
        // For a null intent nothing more happens, after the parent has already received the
        // action.
        if (intent == null)
            return;
        switch (op)
        {
        case 106:
            // For op 106 the extra_data value picks the outcome; any value other than 106, 100 or
            // 104 is ignored.
            int ret = intent.getIntExtra("extra_data", 0);
            switch (ret)
            {
            case 106:
                // map download failed
                closeProgressDialog();
                ToastHelper.showToast(this, "地图加载失败");
                break;
            case 100:
                // map downloaded, save the park to the preferences
                PrefStore.getInstance().putString("park", gson.toJson(currentPark));
                // With the park now saved, pendingType decides which point to look up; a value
                // that is neither mode only closes the dialog.
                int ret1 = pendingType;
                closeProgressDialog();
                //根据按钮来判断下面的操作
                switch (ret1)
                {
                case startMode:
                    ChannelHelper.init(this);
                    startPoi = ChannelHelper.findPoi(currentPark.getPark_id(), inputCode, 2);
                    if (startPoi != null)
                    {
                        startPoi.setCode(inputCode);
                        //返回结果
                        returnPoiResult(startPoi);
                    } else
                    {
                        ToastHelper.showToast(this, getString(R.string.error_not_qrcode_in_this_park));
                    }
                    break;
                case endMode:
                    ChannelHelper.init(this);
                    endPoi = ChannelHelper.findPoi(currentPark.getPark_id(), inputCode, 2);
                    if (endPoi != null)
                    {
                        if (currentPark.getMulti_floor() == 0)
                        {
                            PrefStore.getInstance().putBoolean("IsCrossLayer", false);

                            // Unlike checkInputCode, which returns 3006 in this case, another map
                            // here shows the floor dialog and the screen stays open.
                            if (endPoi != null && endPoi.getMap_id() != startPoi.getMap_id())
                            {
                                showFloorDialog();
                            } else
                            {
                                if (endPoi.getPoi().equals(startPoi.getPoi()))
                                {
                                    // Same point as the start: a dialog is shown and no result is
                                    // returned.
                                    showErrorAndDismiss("\u8f93\u5165\u7684\u662f\u76f8\u540c\u4e8c\u7ef4\u7801\u7f16\u53f7\n\u7231\u8f66\u53ef\u80fd\u5c31\u5728\u60a8\u8eab\u8fb9");
                                    break;
                                }
                                endPoi.setCode(inputCode);
                                //返回结果
                                returnPoiResult(endPoi);
                            }
                        } else
                        {
                            // Multi-floor park: an end point on another map is returned at once
                            // with IsCrossLayer set; on the same map it is first checked against
                            // the start point, and then the flag is cleared.
                            if (endPoi != null && endPoi.getMap_id() != startPoi.getMap_id())
                            {
                                PrefStore.getInstance().putBoolean("IsCrossLayer", true);
                                endPoi.setCode(inputCode);
                                //返回结果
                                returnPoiResult(endPoi);
                                break;
                            }

                            if (endPoi.getPoi().equals(startPoi.getPoi()))
                            {
                                showErrorAndDismiss("\u8f93\u5165\u7684\u662f\u76f8\u540c\u4e8c\u7ef4\u7801\u7f16\u53f7\n\u7231\u8f66\u53ef\u80fd\u5c31\u5728\u60a8\u8eab\u8fb9");
                                break;
                            }
                            PrefStore.getInstance().putBoolean("IsCrossLayer", false);
                            endPoi.setCode(inputCode);
                            //返回结果
                            returnPoiResult(endPoi);
                        }
                    } else
                    {
                        ToastHelper.showToast(this, getString(R.string.error_not_qrcode_in_this_park));
                    }
                    break;
                }
                closeProgressDialog();
                break;
            case 104:
                showDialogByString("");
                break;
            }
            break;
        // Op 1104 is handled as a network failure: a toast, then the progress dialog closes.
        case 1104:
            ToastHelper.showToastRes(this, R.string.err_network);
            closeProgressDialog();
            break;
        case 107:
            intent.getSerializableExtra("ext_normal1");
            showDialogByStringId(R.string.errmsg_unknown);
            break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // On a finger-down that isTouchOutsideEditText reports as outside, the field stops being
        // focusable and the keyboard hides, so the next tap on it goes through onClick again; the
        // event itself is still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event))
            {
                inputField.setFocusable(false);
                NetworkUtils.hideKeyboard(this, inputField);
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window first and fall back to onTouchEvent, as Activity's
        // default dispatch does.
        Window win = getWindow();
        if (win.superDispatchTouchEvent(event))
            return true;
        return onTouchEvent(event);
    }
}
