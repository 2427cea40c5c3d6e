package com.cydanex.lib.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * BannerPagerAdapter passes bindView the real item index, not the looped page index.
 */
public interface ItemHolder<T> {

    /**
     * 创建View
     */
    View createView(Context context);

    /**
     * 当前条目
     * @param position 当前位置
     * @param data     当前数据
     */
    void bindView(Context context, int position, T data);
}
