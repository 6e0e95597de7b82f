package com.valvozo.h5.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvozo.h5.utils.AppContextUtils;
import com.valvozo.web.R;

import java.io.Serializable;
import java.util.Map;

public  class  FooterItem implements Parcelable,Serializable {

    /**
     * 显示名称
     */
    private String name;

    /**
     * 指定的加载的网址
     *
     */
    private String url;
    /**
     *默认图片icon,如果有http://或https://开头说明是远程图片
     */
    private String defaultIcon="check_false";
    /**
     * 选中图片icon,如果有http://或https://开头说明是远程图片
     */
    private String activeIcon="check_true";

    /**
     * 指定的activity
     */
    private String activity;
    /**
     * 指定的参数 Map<String,Object>
     */
    private Map<String,Object> params;

    /**
     * The three view fields are null until initView runs. setSelected uses tvName and icon without
     * a null check, so it needs initView first.
     */
    private boolean active;
    private TextView tvName;
    private ImageView icon;
    private TextView badgeView;

    public FooterItem(){

    }

    //重写Parcelable需要的构造方法，逐个序列化成员属性
    protected FooterItem(Parcel in) {
        // Mirrors writeToParcel field for field, including name in both the first and fifth slot.
        // Changing the order on one side only would shift every field read after it.
        name = in.readString();
        url = in.readString();
        defaultIcon = in.readString();
        activeIcon = in.readString();
        name = in.readString();
        activity = in.readString();
        // Uses this class's loader to rebuild the values stored in params.
        params = in.readHashMap(getClass().getClassLoader());
        active = in.readByte() != 0;

    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getActivity() {
        return activity;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefaultIcon() {
        return defaultIcon!=null&&(defaultIcon.startsWith("http://")||defaultIcon.startsWith("https://"))?defaultIcon:"file:///android_asset/images/"+defaultIcon+".png";
    }

    public void setDefaultIcon(String defaultIcon) {
        this.defaultIcon = defaultIcon;

    }

    public String getActiveIcon() {
        return activeIcon!=null&&(activeIcon.startsWith("http://")||activeIcon.startsWith("https://"))?activeIcon:"file:///android_asset/images/"+activeIcon+".png";
    }

    public void setActiveIcon(String activeIcon) {
        this.activeIcon = activeIcon;

    }

    /**
     * Looks up the label, icon and badge views in the item view, then shows the name and the
     * current selection state.
     */
    public void initView(View itemView){
        tvName=(TextView) itemView.findViewById(R.id.tvName);
        icon=(ImageView) itemView.findViewById(R.id.icon);
        badgeView=(TextView) itemView.findViewById(R.id.badge);
        tvName.setText(name);
        setSelected(active);
    }

    public void setSelected(boolean active) {
        this.active =active;
        // The label's enabled state follows the selection, so the layout can style selected and
        // unselected text differently.
        tvName.setEnabled(active);
        Glide.with(AppContextUtils.getContext()).load(active?getActiveIcon():getDefaultIcon()).into(icon);
    }

    /**
     * Replaces the badge view found by initView.
     */
    public void setBadgeView(TextView badge) {
        this.badgeView =badge;

    }
    /**
     * Values of zero or less hide the badge and set its text to "0". Values from 1 to 99 are shown
     * as they are, and anything larger shows "99+", so 5 shows "5" and 150 shows "99+". Nothing
     * happens before a badge view is set.
     */
    public void  setBadge(int number){
        if(badgeView !=null){
            if(number<=0){
                badgeView.setText("0");
                badgeView.setVisibility(View.INVISIBLE);
            }else if(number<=99){
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(number));
            }else{
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText("99+");
            }
        }

    }
    public void  setBadge(String number){
        if(badgeView!=null){
            // A null or empty string hides the badge. Any other text is shown exactly as given.
            if(TextUtils.isEmpty(number)) {
                badgeView.setVisibility(View.INVISIBLE);
                badgeView.setText("");
            }else{
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(number);
            }
        }

    }

    @Override
    public String toString(){
        StringBuffer sb=new StringBuffer();
        sb.append("name:").append(name).append(",url:").append(url).append(",defaultIcon:").append(defaultIcon).append(",activeIcon:").append(activeIcon)
                .append(",activity:").append(activity).append(",active:").append(active).append(",params:").append("" + params);
        return sb.toString();
    }

    public static final Creator<FooterItem> CREATOR = new Creator<FooterItem>() {
        @Override
        public FooterItem createFromParcel(Parcel in) {
            return new FooterItem(in); //重写的构造方法
        }

        @Override
        public FooterItem[] newArray(int size) {
            return new FooterItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(defaultIcon);
        dest.writeString(activeIcon);
        dest.writeString(name);
        dest.writeString(activity);
        // Every value in params must be a type Parcel can write, or writing throws at run time.
        dest.writeMap(params);
        // Stored as one byte and read back as true for any non-zero value.
        dest.writeByte((byte) (active ? 1 : 0));

    }


}
