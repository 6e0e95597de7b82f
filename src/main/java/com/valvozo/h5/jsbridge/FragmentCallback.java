/*
 * Contract between the script bridge and the fragment hosting the web page, where each method is
 * one page-level action. Many methods take a JSCallBack naming the script function to answer;
 * others take parsed request beans, plain strings or indexes. Only signatures are defined here, so
 * threading, failure results and call order depend on the implementing fragment.
 */
package com.valvozo.h5.jsbridge;

import com.valvozo.h5.bean.FooterItem;
import com.valvozo.h5.bean.Indicator;
import com.valvozo.h5.bean.JSCallBack;
import com.valvozo.h5.bean.NavigationMenu;
import com.valvozo.h5.bean.SelectorData;
import com.valvozo.h5.bean.TopRight;
import com.valvozo.h5.bean.ViewPicBean;

import java.util.List;

/**
 * JsBridge调用的页面功能，由承载网页的Fragment实现
 */
public interface FragmentCallback {
    void debug();

    String getUrl();

    void dragRefresh();

    /**
     * navIndex selects a navigation entry. What an out-of-range index returns depends on the
     * implementation.
     */
    String getNavValue(int navIndex);

    void executeJS(JSCallBack call);

    void selectDate(JSCallBack call);

    void selectTime(JSCallBack call);

    void selectYearMonth(JSCallBack call);

    void selectWeek(JSCallBack call);

    void selector(SelectorData data);

    void selectCalendar(JSCallBack call);

    void show2dCode(String data);

    void actions(String data);

    void viewPic(ViewPicBean data);

    void initPageTitle(String title, String backColor);

    void setFootMenu(List<FooterItem> footMenu);

    void setTopRight(List<TopRight> list);

    void hideTopRight();

    void setTitleIcon(String icon);

    void setNavigator(List<Indicator> indicators);

    void callParent(JSCallBack callBack);

    void refreshParent();

    void setBottomBadge(int index, String number);

    void vibrateDing(boolean vibrate, boolean ding);

    void setNavigationMenu(String navigationIcon, List<NavigationMenu> navigationMenus);
}
