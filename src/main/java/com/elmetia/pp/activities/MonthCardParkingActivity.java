/*
 * Lets the user search for a park when adding a month card. Each non-blank edit in the search box
 * stores the text as searchKeyword and sends getMonthCardParks. A reply is applied only if the box
 * still holds that same keyword, so replies for older text are dropped. The adapter shows each
 * park's name and address, and tapping a row opens MonthCardPlateActivity with the chosen
 * MonthCardParking. The clear button and the progress bar take turns: a search hides clear and
 * shows progress, and refreshClearButton reverses that.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCardParking;
import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

import java.util.List;

/**
 * 添加月卡时搜索停车场
 */
public class MonthCardParkingActivity extends BaseActivity {

    /**
     * The last keyword sent to the server; each reply is checked against it before being applied.
     */
    private String searchKeyword;// 查询停车场关键字

    private EditText searchEdit;// 搜索框
    private ListView listView;// 月卡停车场列表
    private ImageButton clearButton;// 输入框内容清空按钮
    private TextView emptyView;// 空显示视图
    private BaseListAdapter<MonthCardParking> adapter;// 月卡停车场适配器
    private ProgressBar progressBar;// 进度条

    /**
     * 点击某个listview 条目
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The clicked position indexes straight into the adapter's current items.
            MonthCardParking parking = adapter.items.get(position);


            Intent monthCardPlateIntent = new Intent(MonthCardParkingActivity.this,MonthCardPlateActivity.class);
            monthCardPlateIntent.putExtra("ext_normal1",parking);
            startActivity(monthCardPlateIntent);
        }
    };

    // 输入框内容变化监听
    TextWatcher searchWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // The refresh runs before the blank check, so clearing the box hides the progress bar
            // and clear button even though no search is sent. The list keeps its last results.
            refreshClearButton();

            if (StringUtils.isBlank(s.toString())) {
                return;
            }
            searchKeyword = s.toString();
            searchParks();
        }
    };

    //初始化
    private void initView() {
        initHeader();
        titleText.setText("\u6dfb\u52a0\u6708\u5361");

        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(searchWatcher);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        clearButton = (ImageButton) findViewById(R.id.ibtn_delText);
        emptyView = (TextView) findViewById(R.id.tv_emptyView);

        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new BaseListAdapter<MonthCardParking>(this,R.layout.act_monthcard_parking_item) {
            @Override
            public void bindView(ViewHolder h,MonthCardParking item) {
                h.setText(R.id.tv_name,item.getUsingParkName());
                h.setText(R.id.tv_address,item.getAddress());
            }
        };
        listView.setAdapter(adapter);
    }

    //获取停车场
    private void searchParks() {
        // The clear button is hidden while a request is pending; each reply brings it back through
        // refreshClearButton.
        clearButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        NetHelper.create(MonthCardParkingActivity.this).getMonthCardParks(searchKeyword,new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                refreshClearButton();
                //输入内容已改变，不处理此次搜索结果
                if (!searchEdit.getText().toString().equals(searchKeyword))return;

                // Code 1001 with an empty list, and code 1002, both show the empty view. Any other
                // code shows the message only when handleResultError returns true.
                if (result.code == 1001) {
                    if (CollectionUtils.isEmpty((List) result.bean)) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // The items are replaced only in the non-empty branch; the empty branches
                        // just hide the list.
                        adapter.replaceItems((List) result.bean);
                    }
                } else if(result.code == 1002) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else if(handleResultError(result,false)) {
                    showToastText(result.message);
                }
            }
        });
    }

    //刷新“清空”按钮
    private void refreshClearButton() {
        progressBar.setVisibility(View.GONE);
        // Whitespace-only text counts as blank, so the clear button stays hidden.
        if (!StringUtils.isBlank(searchEdit.getText().toString())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    //处理点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            //清空编辑框内容
            case R.id.ibtn_delText:
                // Setting "" fires the watcher, which hides the clear button and sends no search
                // because the text is blank.
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_monthcard_parking);
        setPageTag("MonthCardParkingActivity");

        finishAfterLogin = false;
        initView();
    }
}
