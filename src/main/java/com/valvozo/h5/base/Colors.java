/*
 * Mutable static state shared across the app: themeColor starts as an opaque ARGB default and
 * appType starts as null.
 */
package com.valvozo.h5.base;

/**
 * 页面传入的主题色(选中的底部菜单文字颜色)和应用类型
 */
public class Colors {
    public static int themeColor = 0xFF1E88E5;
    public static String appType;
}
