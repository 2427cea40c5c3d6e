/*
 * Lists the users who liked a comment, paging backwards through them with a timestamp cursor.
 * onCreate reads the article and comment extras, initView wires the list's load-more listener, and
 * refreshThumbs fetches the first page with cursor Long.MAX_VALUE. Each onThumbsLoaded call
 * appends results, stops paging on a short page or code 1002, and moves the cursor to the last
 * adapter item's timestamp.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.elmetia.pp.R;
import com.dradaza.adapters.CommentAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.views.CustomListView;

import java.util.List;

/**
 * 评论详情-点赞列表
 */
public class CommentThumbListActivity extends BaseActivity {
    private CommentAdapter thumbAdapter;
    private CustomListView listView;
    private Article article;
    private ArticleComment comment;
    private CustomListView.OperateMode operateMode = CustomListView.OperateMode.REFRESH;
    /**
     * Long.MAX_VALUE makes the first request start from the newest entry; it is updated after
     * every response.
     */
    private long lastTimestamp = Long.MAX_VALUE;

    private void initView() {
        initHeader();
        titleText.setText("赞过的人");

        listView = (CustomListView) findViewById(R.id.listview);
        listView.setLoadMoreEnabled(false, true);

        thumbAdapter = new CommentAdapter(this, R.layout.act_comment_thumb_item);
        listView.setAdapter(thumbAdapter);
        listView.setOnLoadListener(new CustomListView.LoadListener() {

            @Override
            public void onLoadMore() {
                operateMode = CustomListView.OperateMode.LOAD_MORE;
                loadThumbs();
            }
        });
    }

    private void loadThumbs() {
        // Type 0 with page size 10, the same request the detail screen uses for its avatar row.
        NetHelper.create(this).getCommentPage(comment.getId(), article.getId(), lastTimestamp, (short) 0, 10, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                onThumbsLoaded(result);
            }
        });
    }

    private void onThumbsLoaded(BeanResult result) {
        dismissLoading();
        // Load-more is re-enabled before the result is inspected; the no-more branches below
        // switch it off again.
        listView.setLoadMoreEnabled(true, false);
        listView.resetLoadMoreState();

        if (result.code == 1001) {
            List<ArticleComment> datas = (List<ArticleComment>) result.bean;
            // A full page of 10 allows another load; fewer items, or code 1002, mean the end of
            // the list.
            if (datas.size() == 10) {
                thumbAdapter.addItems(datas);
            } else {
                thumbAdapter.addItems(datas);
                listView.setLoadMoreEnabled(false, true);
                listView.setNoMoreFooter(getString(R.string.pp_articles_loaded));
            }
        } else if (result.code == 1002) {
            listView.setLoadMoreEnabled(false, true);
            listView.setNoMoreFooter(getString(R.string.pp_articles_loaded));
        } else {
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }

        // The cursor is taken from the adapter's last item, so it advances on any response while
        // the list has items, errors included.
        int size = thumbAdapter.getCount();
        if (size > 0) {
            lastTimestamp = thumbAdapter.items.get(size - 1).getCreate_timestamp();
        }
    }

    private void refreshThumbs() {
        loadThumbs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);
        setPageTag("CommentThumbListActivity");
        article = (Article) getIntent().getSerializableExtra("article");
        comment = (ArticleComment) getIntent().getSerializableExtra("comment");
        initView();
        refreshThumbs();
    }
}
