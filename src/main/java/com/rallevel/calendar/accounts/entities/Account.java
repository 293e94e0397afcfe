/*
 * Holds the signed-in member's data in memory, with a field for each column of the account table
 * except _id, plus sync, rename and score values that have no column. Getters and setters carry
 * the data one field at a time; the extension column's JSON is parsed by setExtensionJson into an
 * Extension and rebuilt by getExtensionJson, so the sync switch travels through that one text
 * column. modifiedAccount is an int to match its integer column, with boolean overloads layered
 * over it.
 */
package com.rallevel.calendar.accounts.entities;

import com.rallevel.calendar.account.crypto.GsonProvider;
import com.rallevel.calendar.weather.util.StringUtils;

public class Account {

    //基本用户信息
    String memberId;
    /**
     * memberId and memberName start null, as do email, mobile, tokenType, scope and syncStatus.
     */
    String memberName;
    /**
     * Fields initialised to "" return an empty string rather than null from their getters until a
     * setter replaces them; setters accept null.
     */
    String nickname = "";
    String qqOpenId = "";
    String qqName = "";
    String removeAdDay = "";
    /**
     * Only accessToken gets the "" initializer; iconUrl starts null.
     */
    String iconUrl, accessToken = "";
    String wxOpenId = "";
    String wxName = "";
    String wxbind = "";
    String loginType = "";
    String password = "";
    String qqbind = "";
    String email;
    String mobile;
    /**
     * 2 matches the sex column's default in the account table.
     */
    int sex = 2;
    String tokenType;
    String scope;
    /**
     * Starts false here, whereas the emptyPwd column defaults to 1.
     */
    boolean emptyPwd;
    /**
     * No account column holds syncEnabled or syncStatus, and syncEnabled is a separate flag from
     * extension.synSwitchState, both starting true.
     */
    boolean syncEnabled = true;
    String syncStatus;
    int modifiedAccount = 0;
    boolean newCreated = false;
    /**
     * Kept as one string, matching the single themeIds text column.
     */
    String themeIds = "";

    /**
     * loginTime is a long and expiresIn an int, both stored in integer columns with default 0.
     */
    long loginTime = 0;
    int expiresIn = 0;
    /** Rename tip from the member info's sysSetting; not stored in the account table. */
    String chgMemberNameDesc;
    /** Score fields merged in from AccountPreferences; not stored in the account table. */
    String scoreUnitName, scoreShiftDesc, todayScore, totalScore, withdrawScore;
    /**
     * Stays 0 until setScoreUnitsPerYuan is called.
     */
    int scoreUnitsPerYuan;

    /**
     * Not null at first; setExtensionJson replaces it with a parsed object.
     */
    Extension extension = new Extension();

    public String getPassword() {
        return password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRemoveAdDay(String removeAdDay) {
        this.removeAdDay = removeAdDay;
    }

    public void setEmptyPwd(boolean emptyPwd) {
        this.emptyPwd = emptyPwd;
    }

    public void setModifiedAccount(int modifiedAccount) {
        this.modifiedAccount = modifiedAccount;
    }

    public void setModifiedAccount(boolean modifiedAccount) {
        // true stores 1 and false stores 0, matching the integer column.
        this.modifiedAccount = modifiedAccount ? 1 : 0;
    }

    public boolean isModifiedAccount() {
        // Only the exact value 1 counts, so setModifiedAccount(2) reads back as false.
        return this.modifiedAccount == 1;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getExpiresIn() {
        return this.expiresIn;
    }

    public void setChgMemberNameDesc(String chgMemberNameDesc) {
        this.chgMemberNameDesc = chgMemberNameDesc;
    }

    public String getChgMemberNameDesc() {
        return this.chgMemberNameDesc;
    }

    public void setScoreUnitName(String scoreUnitName) {
        this.scoreUnitName = scoreUnitName;
    }

    public void setScoreShiftDesc(String scoreShiftDesc) {
        this.scoreShiftDesc = scoreShiftDesc;
    }

    public void setTodayScore(String todayScore) {
        this.todayScore = todayScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public void setWithdrawScore(String withdrawScore) {
        this.withdrawScore = withdrawScore;
    }

    public void setScoreUnitsPerYuan(int scoreUnitsPerYuan) {
        this.scoreUnitsPerYuan = scoreUnitsPerYuan;
    }

    public void setExtensionJson(String extensionJson){
        // Null or empty input keeps the current Extension. Gson builds the new object through
        // Extension's no-argument constructor, so "{}" gives sync on and {"synSwitchState":false}
        // gives sync off.
        if(StringUtils.isEmpty(extensionJson)) return;
        extension = GsonProvider.getGson().fromJson(extensionJson, Extension.class);
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setNewCreated(boolean newCreated) {
        this.newCreated = newCreated;
    }

    public void setThemeIds(String themeIds) {
        this.themeIds = themeIds;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setWxbind(String wxbind) {
        this.wxbind = wxbind;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setDisplayName(String displayName) {
    }

    public void setAvatarUrl(String avatarUrl) {
    }

    public void setLoginCount(int loginCount) {
    }

    public String getEmail() {
        return this.email;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getRemoveAdDay() {
        return this.removeAdDay;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public boolean isEmptyPwd() {
        return this.emptyPwd;
    }

    public void setTwoFactor(String twoFactor) {
    }

    public int getModifiedAccount() {
        return this.modifiedAccount;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Extension getExtension() {
        // Returns the held object itself, so calling setSyncEnabled on it changes what
        // getExtensionJson later writes.
        return this.extension;
    }

    public void setRegion(String region) {
    }

    public String getExtensionJson(){
        // Serialized with the shared Gson instance and keyed by Extension's @SerializedName; this
        // is the text for the extension column.
        return getExtension().toJson();
    }

    public void setLanguage(String language) {
    }

    public String getMemberId() {
        return this.memberId;
    }

    public void setQqbind(String qqbind) {
        this.qqbind = qqbind;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getQqOpenId() {
        return this.qqOpenId;
    }

    public String getQqName() {
        return this.qqName;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public boolean isNewCreated() {
        return this.newCreated;
    }

    public String getThemeIds() {
        return this.themeIds;
    }

    public boolean isSyncEnabled() {
        return this.syncEnabled;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public String getWxbind() {
        return this.wxbind;
    }

    public String getWxName() {
        return this.wxName;
    }

    public String getWxOpenId() {
        return this.wxOpenId;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public String getScope() {
        return this.scope;
    }

    public int getSex() {
        return this.sex;
    }

    public String getSyncStatus() {
        return this.syncStatus;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getQqbind() {
        return this.qqbind;
    }
}
