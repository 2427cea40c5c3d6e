/*
 * Factory contract whose createHolder supplies an object of type Holder.
 */
package com.cydanex.lib.banner.holder;

public interface HolderCreator<Holder> {

    /**
     * 返回ViewHolder
     */
    Holder createHolder();
}
