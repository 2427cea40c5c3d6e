/*
 * Shows the saved car-location photos full-screen in a swipeable pager. The photo names come from
 * one preference string separated by '|', and each name becomes a page whose image loads from the
 * app's Carport folder. The pager opens at the index passed in "ext_normal1", and tapping any
 * photo closes the screen.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import lib.text.util.StringUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.adapters.ViewPagerAdapter;
import com.elmetia.pp.callbacks.ImageLoaderHelper;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.PhotoViewPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanPhotoActivity extends BaseActivity {


    PhotoViewPage photoPager;

    private List<View> photoViews = new ArrayList<View>();
    private ViewPagerAdapter pagerAdapter;
    // 初始显示位置
    private int startIndex;

    /**
     * Keeps startIndex equal to the page currently shown.
     */
    OnPageChangeListener pageChangeListener = new PhotoPageChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_photo);

        startIndex = getIntent().getIntExtra("ext_normal1", 0);


        photoPager = (PhotoViewPage) findViewById(R.id.photo_view_pager);
        photoPager.setOnPageChangeListener(pageChangeListener);
        LayoutInflater inflater =  LayoutInflater.from(this);

        List<String> photoNames = new ArrayList<String>();
        // An empty or missing preference leaves the list empty, so the pager has no pages.
        String photosString = PrefsProvider.getInstance().getString("CarLocationPhoto", "");
        if (!StringUtils.isEmpty(photosString)) {
            if (photosString.contains("|")) {
                // The pipe is escaped because split takes a regular expression, where an unescaped
                // | means alternation.
                photoNames = Arrays.asList(photosString.split("\\|"));
            } else {
                photoNames.add(photosString);
            }
        }

        // Pages are added in reverse, so "a|b|c" becomes pages c, b, a, and index 0 shows the last
        // saved photo.
        for (int i = photoNames.size() - 1; i >= 0; i--) {
            String name = photoNames.get(i);
            View layout = inflater.inflate(R.layout.grid_item_photo, null);
            // Each page gets its own click listener, so a tap anywhere on a photo closes the
            // viewer.
            layout.setOnClickListener(new PhotoClickListener(this));
            ImageView iv_photo_image = (ImageView) layout.findViewById(R.id.iv_photo_image);
            iv_photo_image.setScaleType(ImageView.ScaleType.FIT_XY);
            String photoPath = "file:///data/data/com.elmetia.pp/Files/Carport/" + name;
            ImageLoader.getInstance().displayImage(photoPath,
                    iv_photo_image, ImageLoaderHelper.getInstance().getDefaultOptions(), ImageLoaderHelper.getInstance());
            photoViews.add(layout);
        }

        pagerAdapter = new ViewPagerAdapter(photoViews);
        photoPager.setAdapter(pagerAdapter);
        // ViewPager limits the requested item to the available pages, so an index past the end
        // shows the last page.
        photoPager.setCurrentItem(startIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private static class PhotoPageChangeListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
        private final ScanPhotoActivity activity;

        PhotoPageChangeListener(ScanPhotoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Only the field is updated, and no view changes.
            activity.startIndex = position;
        }
    }

    // 点击照片关闭查看
    private static class PhotoClickListener implements View.OnClickListener {
        private final ScanPhotoActivity activity;

        PhotoClickListener(ScanPhotoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
