/*
 * Shows the top-up options for the MonthCard passed in "ext_normal1". It fetches the values for
 * that card's number through NetHelper, arranges them three per row in RchgBoxView and returns the
 * tapped option as the result. The card's type decides how the box view is laid out before any
 * data arrives. An empty list, or an error that handleResultError reports as handled, reveals the
 * empty-state view.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.views.RchgBoxView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RchgBoxActivity extends BaseActivity {
    private MonthCard monthCard;
    private RchgBoxView boxView;
    private TextView messageView;
    private ImageView statusIcon;
    private RelativeLayout emptyView;

    private void initView() {
        initHeader();
        titleText.setText("\u5145\u503c");
        boxView = (RchgBoxView) findViewById(R.id.rchgBoxView);
        // Type 2 switches the box view to value mode with larger value text; other types show both
        // key and value at the sizes below.
        if (monthCard.getType() == 2) {
            boxView.setMode(RchgBoxView.Mode.VALUE);
            boxView.setValueSize(18);
        } else {
            boxView.setKeySize(18);
            boxView.setValueSize(16);
        }
        boxView.setKeyUnit(monthCard.getReminderUnit());
        boxView.setValueUnit("\uffe5");
        boxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Each cell's tag holds its MonthCard, which is returned with result 1000.
                result.putExtra("ext_normal1", (MonthCard) v.getTag());
                setResult(1000, result);
                finish();
            }
        });
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        statusIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        statusIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setText("\u6ca1\u6709\u53ef\u9009\u5145\u503c\u9009\u9879\n");
    }

    /**
     * Splits the list into rows of three, keyed by each card's original index. For example, 7
     * cards give {0,1,2}, {3,4,5} and {6}; an empty list gives no rows.
     */
    private List<Map<Integer, MonthCard>> groupCards(List<MonthCard> cardList) {
        List<Map<Integer, MonthCard>> result = new ArrayList<>();
        for (int i = 0; i < cardList.size(); i++) {
            MonthCard bean = cardList.get(i);
            int row = i / 3;
            // A new row map is added at every multiple of three, so row = i / 3 always points at
            // an existing map.
            if (i % 3 == 0) {
                result.add(new LinkedHashMap<Integer, MonthCard>());
            }
            result.get(row).put(i, bean);
        }

        return result;
    }

    private void loadCards() {
        showLoading(R.string.wait);
        NetHelper.create(this).getMonthCardValues(monthCard.getCard_number(), new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                dismissLoading();
                // 1001 is the only code treated as a successful list; the bean is cast to a list
                // of MonthCard.
                if (beanResult.code == 1001) {
                    List<Map<Integer, MonthCard>> rows = groupCards((List<MonthCard>) beanResult.bean);
                    showCards(rows);
                    if (rows.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For other codes the empty view appears only when handleResultError returns
                    // true.
                    if (handleResultError(beanResult, false)) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void showCards(List<Map<Integer, MonthCard>> rows) {
        boxView.setValues(rows);
        boxView.addRows();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rchgbox);
        setPageTag("RchgBoxActivity");
        monthCard = (MonthCard) getIntent().getSerializableExtra("ext_normal1");
        initView();
        loadCards();
    }
}
