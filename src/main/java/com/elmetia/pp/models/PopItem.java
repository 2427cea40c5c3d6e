/*
 * Holds one item for the PopStrategy types: an action kind, a background kind, a display name and
 * an arbitrary tag. Only the background can change after construction.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.strategies.PopStrategy.PopItemBg;
import com.elmetia.pp.strategies.PopStrategy.PopItemFun;

public class PopItem {
    private PopItemFun	    fun;
    private PopItemBg	    bg;
    private String		    name;
    private Object		    tag;

    public PopItem(PopItemFun fun) {
        super();
        // The single-argument form sets tag to the Integer -1 and leaves name and bg null.
        this.tag = -1;
        this.fun = fun;
    }

    /**
     * This form leaves tag null, unlike the single-argument constructor.
     */
    public PopItem(PopItemFun fun, String name, PopItemBg bg) {
        super();
        this.fun = fun;
        this.name = name;
        this.bg = bg;
    }

    public PopItemBg getBg() {
        return bg;
    }

    public PopItemFun getFun() {
        return fun;
    }

    public String getName() {
        return name;
    }

    public Object getTag() {
        return tag;
    }

    public void setBg(PopItemBg bg) {
        this.bg = bg;
    }

    public PopItem(Object tag, PopItemFun fun, String name, PopItemBg bg) {
        super();
        this.tag = tag;
        this.fun = fun;
        this.name = name;
        this.bg = bg;
    }
}
