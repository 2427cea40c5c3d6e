/*
 * Holds four DOM elements in public static fields shared by every caller, with no synchronization.
 */
package app.svg;

import org.w3c.dom.Element;

/**
 * 元素缓存
 * 类似ViewHolder
 */
public class ElementHolder {
    public static Element first;
    public static Element second;
    public static Element third;
    public static Element fourth;
}
