/*
 * Checks the points screens against the backend, with the user given 150 points both in total and
 * in balance. The points screen shows the current level and how far the next is, and its level
 * dialog lists LV2. The ranking places the user after the seed's other drivers. A check-in adds a
 * reward record that the recorder screen, opened with user:reward:receive, lists.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Points: level, ranking and the records of a check-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private static final String MOBILE = "13800138037";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() throws Exception {
        backend.signIn(MOBILE, "pass1234");
        useServerConfig();
        // Written into the server's live user object after sign-in, so each screen fetches these
        // values when it loads.
        JSONObject user = backend.server.user(MOBILE);
        user.put("reward_total", 150);
        user.put("reward_balance", 150);
    }

    /**
     * With 150 points the next level, 熟练车友, is 150 points away and the current level text reads
     * 100. Tapping the left area opens a dialog showing LV2 and 10000 points.
     */
    @Test
    public void pointsShowLevel() throws Exception {
        BoundsActivity points = Robolectric.buildActivity(BoundsActivity.class, new Intent()).setup().get();
        TextView next = points.findViewById(R.id.tv_bounds_next);
        waitUntil(() -> next.getText().toString().contains("熟练车友"));
        assertEquals("距离熟练车友还需 150 积分", next.getText().toString());
        assertEquals("100", text(points.getWindow().getDecorView(), R.id.tv_current_level));

        points.findViewById(R.id.ll_left).performClick();
        waitUntil(() -> dialogShows("LV2"));
        assertTrue(dialogShows("10000积分"));
    }

    /**
     * Four rows in all, with the user fourth and at the 见习车友 level. The name in the user's own
     * header must equal the name drawn in the list's last row, index 3.
     */
    @Test
    public void rankingListsUserWithRank() throws Exception {
        // behind the seed's three other drivers
        BoundsRankingListActivity ranking = Robolectric.buildActivity(BoundsRankingListActivity.class, new Intent()).setup().get();
        waitUntil(() -> ranking.findViewById(R.id.rl_container).getVisibility() == View.VISIBLE);
        assertEquals("4", text(ranking.getWindow().getDecorView(), R.id.tv_ranking));
        assertEquals("见习车友", text(ranking.getWindow().getDecorView(), R.id.tv_levelName));
        String name = text(ranking.getWindow().getDecorView(), R.id.tv_name);
        ListView list = ranking.findViewById(R.id.listview);
        assertEquals(4, count(list));
        assertEquals(name, text(row(list, 3), R.id.tv_name));
    }

    @Test
    public void recordsListCheckIn() throws Exception {
        BoundsActivity points = Robolectric.buildActivity(BoundsActivity.class, new Intent()).setup().get();
        TextView report = points.findViewById(R.id.tv_report);
        // Waits until the scroll view is visible, so the check-in tap comes after the points data
        // has loaded.
        waitUntil(() -> points.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        report.performClick();
        // The check-in toast reports 5 points earned. It is read through the app's own toast
        // layout.
        waitUntil(() -> "签到成功，获得5积分".equals(toastText()));

        points.findViewById(R.id.rl_bounds_record).performClick();
        Intent next = shadowOf(points).getNextStartedActivity();
        assertEquals("user:reward:receive", next.getStringExtra("ext_normal1"));
        BoundsRecorderActivity records = Robolectric.buildActivity(BoundsRecorderActivity.class, next).setup().get();
        ListView list = records.findViewById(R.id.listview);
        waitUntil(() -> count(list) > 0);
        Adapter rows = rows(list);
        String found = null;
        // The list mixes view types, and only rows of type 1 are read for a description. The last
        // such row wins and must be the check-in reward.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemViewType(i) == 1) {
                found = text(rows.getView(i, null, list), R.id.tv_desc);
            }
        }
        assertEquals("签到奖励", found);
    }
}
