/*
 * Hosts the car-owner service tab and delegates its content to three presenters: shortcuts, a
 * banner and life articles. onActivityCreated builds the presenters with the host MainTabActivity
 * and this fragment, then initViews sets the header and has each presenter set up its views.
 * Articles are reloaded on onResume and whenever the service tab is selected.
 */
package com.elmetia.pp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.fragments.services.BannerPresenter;
import com.elmetia.pp.fragments.services.LifeArticlePresenter;
import com.elmetia.pp.fragments.services.ShortCutPresenter;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {
    private ShortCutPresenter shortcutsSection;
    private BannerPresenter bannerSection;
    private LifeArticlePresenter articlesSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service, container, false);
        return rootView;
    }

    /**
     * Requires the presenters to exist, which onActivityCreated ensures by building them just
     * before this call.
     */
    private void initViews() {
        initHeader();

        leftIcon.setVisibility(View.GONE);
        titleText.setText("车主服务");
        shortcutsSection.initShortcuts();
        bannerSection.setupBanner();
        articlesSection.bindViews();
    }

    public void onTabChanged(int tabId) {
        if ( tabId == R.id.rl_service ) {
            articlesSection.loadArticles();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.shortcutsSection = new ShortCutPresenter((MainTabActivity) getActivity(), this);
        this.bannerSection = new BannerPresenter((MainTabActivity) getActivity(), this);
        this.articlesSection = new LifeArticlePresenter((MainTabActivity) getActivity(), this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        ((MainTabActivity) getActivity()).showPreventCorruptMask(500);
        switch (view.getId()) {
            case R.id.rl_pp_life_body:
            case R.id.rl_service_more_article:
                this.articlesSection.onClick(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.articlesSection.loadArticles();
    }
}
