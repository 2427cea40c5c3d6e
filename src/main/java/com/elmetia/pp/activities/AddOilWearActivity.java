/*
 * Runs a form for adding or editing a refuel record with a date, an odometer reading, the money
 * paid, the unit price and the fuel amount. The last three are linked. Touching one recomputes it
 * from the other two, and saving first fills whichever of them is empty. A valid save stores the
 * price as the next default and sends money and price as integer hundredths to add or update. In
 * edit mode the record passed in the intent fills the form at once, and a freshly fetched copy
 * refills it. The last* fields snapshot parsed inputs so that unchanged inputs do not overwrite a
 * computed field.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.DatePickerHelper;
import com.umeng.analytics.MobclickAgent;

import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

public class AddOilWearActivity extends BaseActivity {
    private DatePickerHelper datePicker;
    private TextView dateText;
    private EditText mileageEdit;
    private EditText moneyEdit;
    private EditText priceEdit;
    private EditText fuelEdit;
    private DrivingRefuel editingRefuel;

    private int mileage;
    private double price;
    private double money;
    private double fuelAmount;
    /**
     * Snapshot written by parseInputValues; calcFuel and calcMoney compare fresh values against it
     * to decide whether recomputing is needed.
     */
    private double lastPrice, lastMoney, lastFuelAmount;

    /**
     * Written by the touch listener to record which linked field was last touched.
     */
    private FocusField focusedField = FocusField.price;
    private enum FocusField{
        price,money,fuel
    }
    private void onSaveResult(NetResult result) {
        dismissLoading();
        // 1001 is treated as success here and in onRefuelLoaded; on success an analytics event is
        // logged, action 401 is sent and the screen closes. Otherwise the message is shown only
        // when handleResultError returns true.
        if (result.code == 1001) {
            MobclickAgent.onEvent(this, getString(R.string.add_oil_wear_recorder));
            sendAction(401);
            finish();
        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

    /**
     * The fetched bean overwrites whatever fillForm already showed from the intent extra.
     */
    private void onRefuelLoaded(BeanResult result) {
        if (result.code == 1001) {
            setHints();
            fillForm((DrivingRefuel) result.bean);
        } else if (handleResultError(result, false)) {
            showToastText(result.message);
        }
    }

    private void setHints() {
        mileageEdit.setHint("当日里程表读数");
        moneyEdit.setHint("本次加油金额");
        priceEdit.setHint("当日油价");
        fuelEdit.setHint("本次加油量");
    }

    /**
     * money and price arrive as hundredths computed in onClick, while amount stays a double.
     */
    private void submitUpdate(int id, String lastPumpAddr, String refuelDate, int mileage, int money,
                              int price, double amount) {
        showLoading(R.string.wait);
        NetHelper.create(this).updateRefuel(id, lastPumpAddr, refuelDate, mileage, money, price, amount,
                new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        onSaveResult(result);
                    }
                });
    }

    /**
     * Only non-empty fields update the snapshot; an empty field keeps its previous snapshot value.
     */
    private void parseInputValues() {
        if (!StringUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            lastMoney = Double.parseDouble(moneyEdit.getText().toString().trim());
        }

        if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            lastPrice = Double.parseDouble(priceEdit.getText().toString().trim());
        }

        if (!StringUtils.isEmpty(fuelEdit.getText().toString().trim())) {
            lastFuelAmount = Double.parseDouble(fuelEdit.getText().toString().trim());
        }
    }

    /**
     * The date uses the same pattern that onClick parses back, so the round trip holds. Each
     * setSelection puts the cursor after the inserted text.
     */
    private void fillForm(DrivingRefuel refuel) {
        String date = DateUtils.format(refuel.getWhen(), "yyyy年MM月dd日");
        dateText.setText(date);
        datePicker.setDate(date);
        mileageEdit.setText(String.valueOf(refuel.getMileage()));
        mileageEdit.setSelection(String.valueOf(refuel.getMileage()).length());
        moneyEdit.setText(refuel.getFormatMoney());
        moneyEdit.setSelection(refuel.getFormatMoney().length());
        priceEdit.setText(refuel.getFormatPrice());
        priceEdit.setSelection(refuel.getFormatPrice().length());
        fuelEdit.setText(String.valueOf(refuel.getFormatAmount()));
        fuelEdit.setSelection(String.valueOf(refuel.getFormatAmount()).length());
        // Snapshotting the loaded values stops a later calcFuel or calcMoney from replacing them
        // while their inputs are unchanged.
        parseInputValues();
    }

    /**
     * Derives fuel as money / price, shown with two decimals: money 200 and price 8 give 25.00.
     */
    private void calcFuel() {
        if (StringUtils.isEmpty(moneyEdit.getText().toString().trim()) || StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            return;
        }

        money = Double.parseDouble(moneyEdit.getText().toString().trim());
        price = Double.parseDouble(priceEdit.getText().toString().trim());

        // A zero price would divide by zero. When money and price match the snapshot and fuel
        // already has text, the existing fuel is kept.
        if (price == 0 ||(money == lastMoney && price == lastPrice
                && !StringUtils.isEmpty(fuelEdit.getText().toString().trim()))) {
            return;
        }

        // The new text passes through fuelWatcher, which caps it at 999.99.
        fuelEdit.setText(DistanceFormatter.format(money / price, "0.00"));
    }
    /**
     * Derives money as price × fuel: 7.50 × 40 gives 300.00. It skips whenever price and fuel both
     * equal the snapshot, even if money is empty.
     */
    private void calcMoney(){
        if (StringUtils.isEmpty(priceEdit.getText().toString().trim()) || StringUtils.isEmpty(fuelEdit.getText().toString().trim())) {
            return;
        }

        price = Double.parseDouble(priceEdit.getText().toString().trim());
        fuelAmount = Double.parseDouble(fuelEdit.getText().toString().trim());

        if ((price == lastPrice && fuelAmount == lastFuelAmount)) {
            return;
        }

        // moneyWatcher caps the result at 99999.99.
        moneyEdit.setText(DistanceFormatter.format(price * fuelAmount, "0.00"));
    }
    /**
     * Derives price as money / fuel: 300 / 40 gives 7.50.
     */
    private void calcPrice(){
        if (StringUtils.isEmpty(moneyEdit.getText().toString().trim()) || StringUtils.isEmpty(fuelEdit.getText().toString().trim())) {
            return;
        }

        money = Double.parseDouble(moneyEdit.getText().toString().trim());
        fuelAmount = Double.parseDouble(fuelEdit.getText().toString().trim());

        // only fills the price when it is still empty
        if (!StringUtils.isEmpty(priceEdit.getText().toString().trim()) || fuelAmount == 0 ) {
            return;
        }

        // priceWatcher caps the result at 99.99.
        priceEdit.setText(DistanceFormatter.format(money / fuelAmount, "0.00"));
    }
    private void initView() {
        initHeader();
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");

        dateText = (TextView) findViewById(R.id.tv_date);
        mileageEdit = (EditText) findViewById(R.id.edt_mileage);

        moneyEdit = (EditText) findViewById(R.id.edt_money);
        moneyEdit.setFilters(new InputFilter[]{decimalFilter});
        moneyEdit.addTextChangedListener(moneyWatcher);
        moneyEdit.setOnTouchListener(touchListener);

        priceEdit = (EditText) findViewById(R.id.edt_priceToday);
        priceEdit.setFilters(new InputFilter[]{decimalFilter});
        // Prefills the price saved by the last validated save. The watcher is attached only
        // afterwards, so this text does not pass through it.
        priceEdit.setText(PrefsProvider.getInstance().getString("LastFuelPrice", ""));
        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setOnTouchListener(touchListener);

        fuelEdit = (EditText) findViewById(R.id.edt_fuel);
        fuelEdit.setFilters(new InputFilter[]{decimalFilter});
        fuelEdit.addTextChangedListener(fuelWatcher);
        fuelEdit.setOnTouchListener(touchListener);

        datePicker = new DatePickerHelper(this);
        // Defaults to today, in the same pattern that onClick parses.
        String date = DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日");
        datePicker.setDate(date);
        dateText.setText(date);
    }

    private void submitNew(String lastPumpAddr, String refuelDate, int mileage, int money, int price, double amount) {
        showLoading(R.string.wait);
        NetHelper.create(this).addRefuel(lastPumpAddr, refuelDate, mileage, money, price, amount,
                new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        onSaveResult(result);
                    }
                });
    }

    /**
     * Checks run in the order mileage, money, price, fuel, and only the first failure is shown.
     * The parsed values land in the fields that onClick submits.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(mileageEdit.getText().toString().trim())) {
            showToastText("请输入当日里程表读数");
            return false;
        }
        if (StringUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            showToastText("请输入本次加油金额");
            return false;
        }
        if (StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            showToastText("请输入当日油价");
            return false;
        }
        if (StringUtils.isEmpty(fuelEdit.getText().toString().trim())) {
            showToastText("请输入本次加油量");
            return false;
        }
        mileage = Integer.parseInt(mileageEdit.getText().toString().trim());
        money = Double.parseDouble(moneyEdit.getText().toString().trim());
        price = Double.parseDouble(priceEdit.getText().toString().trim());
        fuelAmount = Double.parseDouble(fuelEdit.getText().toString().trim());

        // Zero or negative values are rejected only after parsing, since an entry such as "0" is
        // not empty.
        if (money <= 0) {
            showToastText("本次加油金额不能为零");
            return false;
        }
        if (price <= 0) {
            showToastText("当日油价不能为零");
            return false;
        }
        if (fuelAmount <= 0) {
            showToastText("本次加油量不能为零");
            return false;
        }
        return true;
    }

    /**
     * Needs editingRefuel to be set, which holds on its only call path in onCreate's edit branch.
     */
    private void loadRefuel() {
        NetHelper.create(this).getDrivingRefuel(editingRefuel.getId(), new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onRefuelLoaded(result);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date:
                datePicker.show(dateText);
                break;
            // At most one empty linked field is filled before validation, with priority price,
            // then fuel, then money. For example, money 300 and fuel 40 with no price give 7.50
            // through calcPrice.
            case R.id.head_txt_right:
                if(StringUtils.isEmpty(priceEdit.getText().toString().trim())){
                    calcPrice();
                }else if(StringUtils.isEmpty(fuelEdit.getText().toString().trim())){
                    calcFuel();
                }else if(StringUtils.isEmpty(moneyEdit.getText().toString().trim())){
                    calcMoney();
                }

                if (!validateInput())
                    return;
                // Saved before the request is sent, so it is kept even if the save later fails.
                PrefsProvider.getInstance().putString("LastFuelPrice", priceEdit.getText().toString()
                        .trim());
                // The displayed date is parsed back to milliseconds and reformatted as yyyy-MM-dd
                // for the request.
                long refuelDate = DateUtils.parse(dateText.getText().toString().trim(), "yyyy年MM月dd日");
                if (editingRefuel != null) {
                    // Amounts become hundredths: money 300.00 becomes 30000 and price 7.5 becomes
                    // 750. Math.round yields a long, which is cast to int.
                    submitUpdate(editingRefuel.getId(), "", DateUtils.format(refuelDate, "yyyy-MM-dd"),
                            mileage, (int) Math.round(money * 100), (int) Math.round(price * 100), fuelAmount);
                } else {
                    submitNew("", DateUtils.format(refuelDate, "yyyy-MM-dd"), mileage, (int) Math.round(money * 100),
                            (int) Math.round(price * 100), fuelAmount);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_oil_wear);
        setPageTag("AddOilWearActivity");
        initView();
        // The serializable extra "ext_normal1" selects edit mode. In that mode the hints are set
        // only after the fetch succeeds.
        if (getIntent().getSerializableExtra("ext_normal1") != null) {
            titleText.setText("编辑加油记录");
            editingRefuel = (DrivingRefuel) getIntent().getSerializableExtra("ext_normal1");
            fillForm(editingRefuel);
            loadRefuel();
        } else {
            setHints();
            titleText.setText("添加加油记录");
        }


    }

    /**
     * Caps money at 99999.99. The setText inside afterTextChanged runs this watcher again, but
     * that second pass stops because the value is no longer above the cap.
     */
    TextWatcher moneyWatcher = new TextWatcher() {
        private String previousText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isEmpty(s.toString()))
                return;
            // A lone "." is removed, since Double.parseDouble would fail on it.
            if(s.toString().equals("."))
            {
                s.delete(0,1);
                return;
            }
            if (Double.parseDouble(s.toString()) > 99999.99) {
                moneyEdit.setText("99999.99");
                moneyEdit.setSelection(moneyEdit.getText().length());
            }
        }
    };
    /**
     * Same flow as moneyWatcher, with a cap of 99.99.
     */
    TextWatcher priceWatcher = new TextWatcher() {
        private String previousText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isEmpty(s.toString()))
                return;
            if(s.toString().equals("."))
            {
                s.delete(0,1);
                return;
            }
            if (Double.parseDouble(s.toString()) > 99.99) {
                priceEdit.setText("99.99");
                priceEdit.setSelection(priceEdit.getText().length());
            }
        }
    };

    /**
     * Same flow as moneyWatcher, with a cap of 999.99.
     */
    TextWatcher fuelWatcher = new TextWatcher() {
        private String previousText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isEmpty(s.toString()))
                return;
            if(s.toString().equals("."))
            {
                s.delete(0,1);
                return;
            }
            if (Double.parseDouble(s.toString()) > 999.99) {
                fuelEdit.setText("999.99");
                fuelEdit.setSelection(fuelEdit.getText().length());
            }
        }
    };

    /**
     * Runs for every touch event on the three linked fields. It selects all the text, recomputes
     * the touched field from the other two and records it as focused.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ((EditText)v).selectAll();
            switch (v.getId()){
                case R.id.edt_money:
                    calcMoney();
                    focusedField =FocusField.money;
                    // The snapshot is refreshed after computing money or fuel, but not after
                    // computing price.
                    parseInputValues();
                    break;
                case R.id.edt_priceToday:
                    calcPrice();
                    focusedField =FocusField.price;
                    break;
                case R.id.edt_fuel:
                    calcFuel();
                    focusedField =FocusField.fuel;
                    parseInputValues();
                    break;
                default:
                    break;
            }

            // Returning false lets the EditText still handle the touch itself, such as taking
            // focus.
            return false;
        }
    };

    // 小数点后只保留两位小数
    InputFilter decimalFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // An empty source is a deletion and is accepted as is.
            if ("".equals(source.toString())) {
                return null;
            }
            String dValue = dest.toString();
            // Builds the text as it would look after the edit, so the number of digits after the
            // point can be counted.
            String newValue = dValue.substring(0, dstart) + source.subSequence(start, end)
                    + dValue.substring(dend);
            String[] splitArray = newValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                int diff = dotValue.length() - 2;
                if (diff > 0) {
                    // Trims the inserted text so that at most two digits follow the point.
                    // Appending "15" to "3.14" would give "3.1415" with diff 2, so nothing is
                    // inserted. Math.max keeps the range from going negative.
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    };
}
