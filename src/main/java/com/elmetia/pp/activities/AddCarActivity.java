/*
 * Collects a car plate one character at a time and binds it to the user through the network. Input
 * goes into eight TextViews with a custom plate keyboard, which initView builds into plateViews in
 * navigation order and prefills from loadPlate. Key presses from keyBoardListener write into
 * selectedPlateView and move the selection forward or back along that list. updateSaveButton
 * enables saving once the plate reaches seven characters. Save rebuilds plateAbbr and plateNo from
 * the views, checks them against a regex and calls submitAddCar, whose result code picks success
 * or a find-car flow. Both back paths go through confirmExit.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.PlateKeyBorad;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

public class AddCarActivity extends BaseActivityWithOrder {
  private TextView inputPromptView;
  private TextView addCarPromptView;
  private TextView promptView;
  private TextView provinceView;
  private TextView abbrView;
  private TextView plate1View;
  private TextView plate2View;
  private TextView plate3View;
  private TextView plate4View;
  private TextView plate5View;
  private TextView plateNewView;
  private Button saveButton;
  private PlateKeyBorad keyBoard;
  /**
   * Set by selectPlateView and only replaced, never cleared. After selectPlateView(null) it still
   * points at the last field, so later INPUT keys keep writing there.
   */
  private TextView selectedPlateView;
  /**
   * plateAbbr holds the region prefix (province plus letter) and plateNo holds the rest. Both are
   * sent together by submitAddCar and passed separately to FindCarPlateActivity.
   */
  private String plateNo;
  private String plateAbbr;
  private String fromActivity;
  /**
   * Order matters: province, letter, five plate fields, then the optional extra field. The next
   * and previous moves step through this index.
   */
  private List<TextView> plateViews = new ArrayList<TextView>();

  /**
   * CONFIRM hides the keyboard, and DEL clears or steps back. INPUT writes the key into the
   * current field, refreshes the save button and advances.
   */
  PlateKeyBorad.KeyBoardListener keyBoardListener = new PlateKeyBorad.KeyBoardListener() {
    @Override
    public void onKeyAction(PlateKeyBorad.KeyBoardFun keyBoardFun, String typeKeyString) {
      if (keyBoardFun == PlateKeyBorad.KeyBoardFun.CONFIRM) {
        moveKeyBoardToBottom();
      } else if (keyBoardFun == PlateKeyBorad.KeyBoardFun.DEL) {
        deleteLastChar();
      } else if (keyBoardFun == PlateKeyBorad.KeyBoardFun.INPUT) {
        if (selectedPlateView != null) {
          selectedPlateView.setText(typeKeyString);
          updateSaveButton();
        }
        moveToNextPlateView();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_addcar);
    setPageTag("AddCarActivity");
    // Must run before initView, because fillPlateFields calls updateSaveButton, which uses
    // orderStrategy.
    initOrderStrategy();
    initDialogStrategy();
    finishAfterLogin = false;
    orderInfo.setListener(orderResultListener);
    initView();

  }

  @TargetApi(9)
  private void initView() {
    initHeader();

    fromActivity = getIntent().getStringExtra("ext_normal1");
    saveButton = (Button) findViewById(R.id.btn_save);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
    // Sets the save button margins in code: 16dp on both sides and 32dp on top.
    params.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_16dp), ResourceHelper.getDimensionPixelSize(R.dimen.margin_32dp), ResourceHelper.getDimensionPixelSize(R.dimen.margin_16dp), 0);
    saveButton.requestLayout();
    provinceView = (TextView) findViewById(R.id.tv_province);
    abbrView = (TextView) findViewById(R.id.tv_abbr);
    plate1View = (TextView) findViewById(R.id.tv_plate1);
    plate2View = (TextView) findViewById(R.id.tv_plate2);
    plate3View = (TextView) findViewById(R.id.tv_plate3);
    plate4View = (TextView) findViewById(R.id.tv_plate4);
    plate5View = (TextView) findViewById(R.id.tv_plate5);
    plateNewView = (TextView) findViewById(R.id.tv_plateNew);
    plateViews.add(provinceView);
    plateViews.add(abbrView);
    plateViews.add(plate1View);
    plateViews.add(plate2View);
    plateViews.add(plate3View);
    plateViews.add(plate4View);
    plateViews.add(plate5View);
    plateViews.add(plateNewView);
    // Prefills from the saved or derived plate. For example, "粤B" + "12345" fills all seven
    // fields. With an empty number only "粤B" (2 chars) arrives, so the fields stay blank.
    Plate plate = loadPlate();
    plateAbbr = plate.getAbbr();
    plateNo = plate.getNo();
    fillPlateFields(plate.getAbbr() + plate.getNo());
    inputPromptView = (TextView) findViewById(R.id.tv_inputPrompt);
    addCarPromptView = (TextView) findViewById(R.id.tv_addCarPrompt);
    promptView = (TextView) findViewById(R.id.tv_prompt);

    inputPromptView.setText("请输入您的车牌号");
    titleText.setText(getString(R.string.pp_cm_addcar));
    promptView.setText("请绑定真实有效的车牌号，否则将无法正常使用车牌付费等功能");
    saveButton.setText(getString(R.string.pp_save));
    keyBoard = (PlateKeyBorad) findViewById(R.id.ll_keyboard);
    keyBoard.requestLayout();
    keyBoard.setKeyBoardListener( keyBoardListener );
    // Starts with the province field selected, which opens the Chinese keyboard.
    selectPlateView(provinceView);
  }

  private void logPayByPlateEvent() {
    // Logs only when the caller passed "PayByPlateActivity" as ext_normal1.
    if ("PayByPlateActivity".equals(fromActivity)) {
      AnalyticsLogger.logEvent(this, AnalyticsEventKeys.plateNumberPaymentInput, AnalyticsEventKeys.plateNumberPaymentInputBox);
    }
  }

  /**
   * Strings shorter than 7 chars are ignored. Char 0 goes to the province, char 1 to the letter
   * and chars 2–6 to the five plate fields. Only an exact length of 8 fills the extra field. A
   * 9-char string fills seven fields and drops the rest.
   */
  private void fillPlateFields(String plate) {
    if (StringUtils.isEmpty(plate) || plate.length() < 7) {
      return;
    }
    provinceView.setText(String.valueOf(plate.charAt(0)));
    abbrView.setText(String.valueOf(plate.charAt(1)));
    plate1View.setText(String.valueOf(plate.charAt(2)));
    plate2View.setText(String.valueOf(plate.charAt(3)));
    plate3View.setText(String.valueOf(plate.charAt(4)));
    plate4View.setText(String.valueOf(plate.charAt(5)));
    plate5View.setText(String.valueOf(plate.charAt(6)));
    if (plate.length() == 8) {
      plateNewView.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
      plateNewView.setText(String.valueOf(plate.charAt(7)));
    }
    updateSaveButton();
  }

  private void deleteLastChar() {
    // On an already empty field the selection moves back without clearing anything. Erasing across
    // fields therefore takes two presses per field.
    if (StringUtils.isEmpty(selectedPlateView.getText().toString())) {
      moveToPreviousPlateView();
    } else {
      selectedPlateView.setText("");
    }
    updateSaveButton();
  }

  private void moveToNextPlateView() {
    // The loop stops before the last index, so input in the extra field never advances.
    for (int i = 0; i < plateViews.size() - 1; i++) {
      if (selectedPlateView == plateViews.get(i)) {
        // after the fifth character, only plates starting with "D" or "F" move on to the extra field
        if (selectedPlateView != plate5View) {
          selectPlateView(plateViews.get(i+1));
        } else if (selectedPlateView == plate5View && (plate1View.getText().equals("D") || plate1View.getText().equals("F"))) {
          selectPlateView(plateViews.get(i+1));
        }
        break;
      }
    }
  }

  private void moveToPreviousPlateView() {
    // Starting at index 1 means a delete on the province field has nowhere to go and keeps the
    // selection.
    for (int i = 1; i < plateViews.size(); i++) {
      if (selectedPlateView == plateViews.get(i)) {
        selectPlateView(plateViews.get(i-1));
        break;
      }
    }
  }

  /**
   * Removes all highlights and pushes the keyboard below the screen by setting its top margin to
   * the screen height. The navigation bar height is added when hasNavigationBar reports false.
   */
  private void moveKeyBoardToBottom() {
    selectPlateView(null);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

    if (ScreenUtils.hasNavigationBar(AddCarActivity.this)) {
      params.setMargins(0, ScreenUtils.getScreenHeight(AddCarActivity.this), 0, 0);
    } else {
      params.setMargins(0, ScreenUtils.getScreenHeight(AddCarActivity.this) + ScreenUtils.getNavigationBarHeight(AddCarActivity.this), 0, 0);
    }

    keyBoard.requestLayout();
  }

  /**
   * Resets every background first: none for the prefix, gray border for the plate fields, and the
   * add icon for an empty extra field. The chosen view is then turned green and the keyboard type
   * is picked: Chinese for the province, letters for the letter, all keys elsewhere. A null view
   * only resets.
   */
  private void selectPlateView(View view) {
    provinceView.setBackground(null);
    abbrView.setBackground(null);
    plate1View.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    plate2View.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    plate3View.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    plate4View.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    plate5View.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    if (StringUtils.isEmpty(plateNewView.getText().toString())) {
      plateNewView.setBackgroundResource(R.drawable.ic_plate_add);
    } else {
      plateNewView.setBackgroundResource(R.drawable.pp_common_t_gray_corner_and_border_normal);
    }

    if (view != null) {
      selectedPlateView = (TextView)view;
      selectedPlateView.setBackgroundResource(R.drawable.pp_common_t_green_corner_and_border_normal);
      if (selectedPlateView == provinceView) {
        showKeyBoardType(PlateKeyBorad.KeyBoardType.CHINESE);
      } else if (selectedPlateView == abbrView) {
        showKeyBoardType(PlateKeyBorad.KeyBoardType.LETTER);
      } else {
        showKeyBoardType(PlateKeyBorad.KeyBoardType.ALL);
      }
    }
  }

  private void submitAddCar() {
    showLoading(R.string.wait);
    // Sends the full plate as one string, e.g. "粤B12345". The uppercase form used for validation
    // is not what is sent.
    NetHelper.create(AddCarActivity.this).bindCar(plateAbbr + plateNo, (short)1, (short)1, "", 1, new BeanCallback() {
      @Override
      public void onBeanResult(BeanResult result) {
        // 1001 is success: after 200 ms it sends action 108, sets result 1000, stores the
        // addCarSuccess flag, and finishes LoginActivity and this screen.
        if (result.code == 1001) {
          new Handler().postDelayed(new Runnable() {
            public void run() {
              sendAction(108);
              dismissLoading();
              showToastText("车辆添加成功");
              setResult(1000);
              PrefsProvider.getInstance().putBoolean("addCarSuccess", true);
              ActivityStack.getInstance().finishActivityWithResult(LoginActivity.class, true);
              finish();
            }
          }, 200);
        } else if (result.code == 1000) {
          dismissLoading();
          dialogStrategy.showFeedbackDialog(getString(R.string.pp_cm_findcar_prompt), R.string.pp_cancel, R.string.pp_find, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(AddCarActivity.this, FindCarPlateActivity.class);
              intent.putExtra("ext_normal1", plateAbbr);
              intent.putExtra("ext_normal2", plateNo);
              startActivityForResult(intent, 2002);
            }
          });
        } else {
          dismissLoading();
          // Other codes show the server message only when handleResultError returns true.
          if (handleResultError(result, false)) {
            showToastText(result.message);
          }
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result without data leaves the screen open. With data, request 2002 finishes with result
    // 1000 whatever the resultCode is.
    if (data == null) {
      return;
    }
    switch (requestCode) {
      case 2002:{
        setResult(1000);
        finish();
        break;
      }
    }
  }


  /**
   * Saved prefs win first. With no cars and no saved prefix, the prefix comes from the cached
   * location city. With cars and no saved number, the first car's prefix and number replace both.
   * "粤B" is the last fallback. The result is written back to prefs, and getUser() must not be
   * null.
   */
  public Plate loadPlate() {
    Plate plate = new Plate();
    String placeAbbr = PrefsProvider.getInstance().getString("CarPlaceAbbr", "");
    String plateNo = PrefsProvider.getInstance().getString("CarPlateNo", "");
    if (CollectionUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getCar_list())) {
      if (StringUtils.isEmpty(placeAbbr) && AppApplication.getInstance().dataCacheManager.location != null && !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.location.getCity())) {
        placeAbbr = AppDataStore.getInstance().getPlaceAbbr(AppApplication.getInstance().dataCacheManager.location.getCity());
      }
    } else {
      if (StringUtils.isEmpty(plateNo)) {
        Car car = AppApplication.getInstance().dataCacheManager.getUser().getCar_list().get(0);
        placeAbbr = car.getPlaceAbbr();
        plateNo = car.getPlateNo();
      }
    }

    if (StringUtils.isEmpty(placeAbbr)) {
      placeAbbr = "粤B";
    }
    PrefsProvider.getInstance().putString("CarPlaceAbbr", placeAbbr);
    PrefsProvider.getInstance().putString("CarPlateNo", plateNo);
    plate.setAbbr(placeAbbr);
    plate.setNo(plateNo);
    return plate;
  }

  /**
   * Empty fields add nothing, so gaps collapse. For example, "A", "", "1" gives "A1".
   */
  private String getPlateNumber() {
    return plate1View.getText().toString() + plate2View.getText().toString() +
            plate3View.getText().toString() + plate4View.getText().toString() +
            plate5View.getText().toString() + plateNewView.getText().toString();
  }

  private void updateSaveButton() {
    String abbr = provinceView.getText().toString().trim() + abbrView.getText().toString().trim();
    String plate = getPlateNumber();
    // Counts all characters, e.g. "粤"+"B"+"12345" = 7 enables saving, while 6 characters leave the
    // gray button.
    boolean isAvailable =  (abbr + plate).length() >= 7;
    orderStrategy.applyButtonState(null, saveButton, isAvailable, R.drawable.pp_green_btn_selector,
            R.drawable.pp_gray_btn);
  }

  /**
   * Measures the keyboard unconstrained to get its height, then sets a top margin that puts it at
   * the bottom. For example, with a 1920 px screen, 600 px keyboard and 60 px status bar, the
   * margin is 1260 px, plus the navigation bar height when hasNavigationBar is false. A nonzero
   * getMarginTopValue overrides this.
   */
  private void showKeyBoardType(final PlateKeyBorad.KeyBoardType type) {

    keyBoard.setKeyboardType(type);
    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    keyBoard.measure(w, h);

    int marginTop = 0;

    if (ScreenUtils.hasNavigationBar(AddCarActivity.this)) {
      marginTop = ScreenUtils.getScreenHeight(AddCarActivity.this) - keyBoard.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(AddCarActivity.this);
    } else {
      marginTop = ScreenUtils.getScreenHeight(AddCarActivity.this) + ScreenUtils.getNavigationBarHeight(AddCarActivity.this) - keyBoard.getMeasuredHeight() - ScreenUtils.getStatusBarHeight(AddCarActivity.this);
    }

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

    if (keyBoard.getMarginTopValue() != 0) {
      params.setMargins(0, keyBoard.getMarginTopValue(), 0, 0);
    } else {
      params.setMargins(0, marginTop, 0, 0);
    }
    keyBoard.requestLayout();
    keyBoard.setKeyBoardListener(keyBoardListener);
    LogUtils.debug("marginTop=" + params.topMargin);
    // measureKeys runs 20 ms later for the new type; exceptions there are only printed.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        try {
          keyBoard.measureKeys(type);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 20);
  }

  /**
   * The back press and the back key in onKeyDown both ask for confirmation instead of leaving.
   */
  @Override
  public void onBackPressed() {
    confirmExit();
  }

  /**
   * "Exit" finishes LoginActivity through ActivityStack with result true and then this screen.
   * "Continue" does nothing, so the screen stays as it is.
   */
  private void confirmExit() {
    dialogStrategy.showTwoButtonConfirm("您的资料还没有保存，为保证服务，请继续填写",
            R.string.pp_exit, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ActivityStack.getInstance().finishActivityWithResult(LoginActivity.class,true);
                finish();
              }
            }, R.string.pp_continue, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
              }
            });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      confirmExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * Taps on a plate field log the analytics event and select it. A tap on rl_container only hides
   * the keyboard.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_province:
        logPayByPlateEvent();
        selectPlateView(v);
        break;
      case R.id.tv_abbr:
        logPayByPlateEvent();
        selectPlateView(v);
        break;
      case R.id.tv_plate1:
      case R.id.tv_plate2:
      case R.id.tv_plate3:
      case R.id.tv_plate4:
      case R.id.tv_plate5:
        logPayByPlateEvent();
        selectPlateView(v);
        break;
      case R.id.tv_plateNew:
        logPayByPlateEvent();
        selectPlateView(v);
        break;
      case R.id.btn_save: {
        moveKeyBoardToBottom();
        AnalyticsLogger.logEvent(this, AnalyticsEventKeys.plateToPayTapToPay, AnalyticsEventKeys.plateNumberPaymentPayFee);
        // The prefix and number are rebuilt from the views here, overwriting the values loadPlate
        // gave.
        plateAbbr = provinceView.getText().toString() + abbrView.getText().toString();
        plateNo = getPlateNumber();
        if (StringUtils.isEmpty(plateNo)) {
          showToastText("请输入车牌号");
          return;
        }

        String fullPlateNumber = plateAbbr + plateNo;
        // The first class takes 1–2 CJK chars or '|', 'W', 'J', since '|' is literal inside
        // brackets. Then come 5–6 uppercase letters or digits and one final char that may also be
        // 港, 澳, 学 or 警. For example, "粤B12345" matches as 粤, B1234, 5.
        String plateRegex = "^[\\u4e00-\\u9fa5|WJ]{1,2}[A-Z0-9]{5,6}[A-Z0-9港澳学警]{1}$";
        String plateNumber = fullPlateNumber.toUpperCase();
        if (!RegexUtils.isMatch(plateNumber, plateRegex)) {
          showToastText("请输入正确的车牌号");
          return;
        }
        submitAddCar();
        break;
      }
      case R.id.rl_container: {
        moveKeyBoardToBottom();
        break;
      }
    }
  }
}
