/*
 * Shows the reward task list: a TaskAdapter is bound to the list, then a single
 * NetHelper.getRewardTasks request fills it on code 1001 or reports an error.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.dradaza.adapters.TaskAdapter;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.BoundsTask;

import java.util.List;

/**
 * 积分任务列表, opened from BoundsActivity.
 */
public class TaskActivity extends BaseActivity {

    private TaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task);
        setPageTag("TaskActivity");

        initHeader();
        titleText.setText("积分任务");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        taskAdapter = new TaskAdapter(this, R.layout.act_task_item);
        listView.setAdapter(taskAdapter);

        // The loading dialog is dismissed first in the callback, whatever the result.
        showLoading(R.string.wait);
        NetHelper.create(this).getRewardTasks(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                dismissLoading();
                if (result.code == 1001) {
                    // Unchecked cast: a 1001 result is expected to carry a List<BoundsTask>, and
                    // replaceItems swaps the whole list.
                    taskAdapter.replaceItems((List<BoundsTask>) result.bean);
                } else if (handleResultError(result, false)) {
                    showToastText(result.message);
                }
            }
        });
    }
}
