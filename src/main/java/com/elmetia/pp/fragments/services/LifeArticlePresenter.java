/*
 * Shows the newest article on the service screen together with an entry to the full article list,
 * and drives the new-article red dot. bindViews looks up the views and requests one article.
 * onArticlesLoaded fills the views from the first item, tags the body layout with that Article and
 * makes the fragment the click listener. onClick dispatches by view id to openArticle or
 * openMoreArticles. The last_bake_timestamp preference links the two sides: openArticle stores the
 * opened article's publish time, and the next load compares against it to decide whether the dot
 * shows.
 */
package com.elmetia.pp.fragments.services;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.ParkingBaikeActivity;
import com.elmetia.pp.activities.WebViewWithShareActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.fragments.ServiceFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.TimeFormat;

import java.util.List;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

/**
 * 文章区块：展示一条文章及更多文章入口
 *
 * @see ServiceFragment
 */
public class LifeArticlePresenter {
    private MainTabActivity activity;
    private ServiceFragment fragment;
    private RelativeLayout titleLayout;
    private RelativeLayout bodyLayout;
    private RelativeLayout moreLayout;
    private TextView timeView;
    private TextView readCountView;
    private TextView thumbView;
    private TextView titleView;
    private ImageView imageView;

    public LifeArticlePresenter(MainTabActivity aty, ServiceFragment frg) {
        activity = aty;
        fragment = frg;
    }

    /**
     * Opens the detail page for the tapped article. The id extra is added only when the detail
     * scheme is non-blank and is exactly the fixed prefix followed by a decimal integer; any other
     * form leaves the id extra out.
     */
    private void openArticle(Article listItem) {
        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.articlesShowDetail, AnalyticsEventKeys.ppCarLifeImageTextMessages);
        // 跳转到文章详情
        Intent detailIntent = new Intent(activity, WebViewWithShareActivity.class);
        detailIntent.putExtra("ext_normal1", listItem.getDetail_url());
        detailIntent.putExtra("ext_normal2", listItem.getTitle());
        if (!StringUtils.isBlank(listItem.getDetail_scheme())) {
            try {
                detailIntent.putExtra("ext_normal6",
                        Integer.parseInt(listItem.getDetail_scheme().replace("parking://app/cheshenghuo?id=", "")));
            } catch (NumberFormatException e) {
                // Scheme in another form: open the page without the id extra.
            }
        }
        // The viewed timestamp and the cleared new-article flag are saved only when the network
        // check passes, so an offline tap leaves the red dot state unchanged.
        if (activity.checkNetwork()) {
            PrefsProvider.getInstance().putLong("last_bake_timestamp", listItem.getPublish_timestamp());
            PrefsProvider.getInstance().putBoolean("is_pull_new_baike", false);
            activity.startIntentIfOnlineNoResult(detailIntent, false);
        }
    }

    private void openMoreArticles() {
        // The tap is logged first, so it is counted even when the network check fails and nothing
        // opens.
        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainAccessoryCarlifeArticle, AnalyticsEventKeys.expandMenuPpCarLife);
        if (!activity.checkNetwork()) {
            return;
        }
        activity.startActivity(new Intent(activity, ParkingBaikeActivity.class));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pp_life_body:
                // The tag is set in onArticlesLoaded together with the click listener, so it holds
                // the Article currently shown.
                openArticle((Article) v.getTag());
                break;
            case R.id.rl_service_more_article:
                openMoreArticles();
                break;
        }
    }

    private void onArticlesLoaded(BeanResult r) {
        List<Article> list;
        // Only result code 1001 with a non-empty list changes the views; any other code or an
        // empty list leaves them as they were.
        if (r.code == 1001) {
            list = (List<Article>) r.bean;
            if (!CollectionUtils.isEmpty(list)) {
                titleLayout.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.VISIBLE);
                Article article = list.get(0);
                timeView.setText(TimeFormat.formatRelativeTime(article.getPublish_timestamp()));
                ImageLoaderHelper.displayImageWithOptions(article.getHead_image(), imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                // Concatenating with an empty string turns the counts into text, so the
                // CharSequence overload of setText is used.
                readCountView.setText("" + article.getDisplay());
                thumbView.setText("" + article.getThumb());
                titleView.setText(article.getTitle());

                bodyLayout.setTag(article);
                bodyLayout.setOnClickListener(fragment);
                moreLayout.setOnClickListener(fragment);

                // 有比上次查看更新的文章时显示红点
                if (PrefsProvider.getInstance().getLong("last_bake_timestamp", 0L) < list.get(0).getPublish_timestamp()) {
                    PrefsProvider.getInstance().putBoolean("is_pull_new_baike", true);
                    activity.findViewById(R.id.iv_service_redtip).setVisibility(View.VISIBLE);
                    fragment.findView(R.id.iv_new_icon).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.iv_service_redtip).setVisibility(View.INVISIBLE);
                    fragment.findView(R.id.iv_new_icon).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 获取一条文章
     */
    public void loadArticles() {
        // Asks for a single article; the callback hands the result to onArticlesLoaded.
        NetHelper.create(activity).getArticleList(0L, (short) 0, 1,
                new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult r) {
                        onArticlesLoaded(r);
                    }
                });
    }

    public void bindViews() {
        titleLayout = (RelativeLayout) fragment.findView(R.id.rl_pp_life_title);
        bodyLayout = (RelativeLayout) fragment.findView(R.id.rl_pp_life_body);
        timeView = (TextView) fragment.findView(R.id.tv_time);
        readCountView = (TextView) fragment.findView(R.id.tv_yuedu_count);
        thumbView = (TextView) fragment.findView(R.id.tv_thumb);
        titleView = (TextView) fragment.findView(R.id.tv_title);
        imageView = (ImageView) fragment.findView(R.id.iv_pp_life);
        moreLayout = (RelativeLayout) fragment.findView(R.id.rl_service_more_article);

        // Views must be bound before the load, since onArticlesLoaded writes into them.
        loadArticles();
    }
}
