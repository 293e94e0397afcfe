/*
 * Holds third-party profile fields that Gson fills from the keys sex, headimgurl, nickname and
 * unionid, plus a local avatar path with no @SerializedName that is set through its setter.
 */
package com.rallevel.calendar.accounts.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -2806664543770279533L;

    private String localAvatar;

    /**
     * An absent sex key leaves 0, whereas Account starts sex at 2.
     */
    @SerializedName("sex")
    private int sex;

    public String getLocalAvatar() {
        return localAvatar;
    }

    public void setLocalAvatar(String localAvatar) {
        this.localAvatar = localAvatar;
    }


    @SerializedName("headimgurl")
    private String headImgUrl;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("unionid")
    private String unionId;

    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getSex() {
        return this.sex;
    }

    public String getUnionId() {
        return this.unionId;
    }

    public void setCountry(String country) {
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCity(String city) {
    }

    public void setProvince(String province) {
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }


}
