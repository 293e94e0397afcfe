/*
 * Builds each member-service endpoint once, in the static initializer, by appending a fixed path
 * to the host returned by getHost(). The public constants are final and assigned only in that
 * block, so changing the host means changing getHost(). The privacy-policy address is separate and
 * does not start from the host.
 */
package com.rallevel.calendar.accounts.entities;

public class ServerUrls {

    /**
     * Assigned first in the static block because every other constant starts from it; reading this
     * blank final by simple name before its assignment would not compile.
     */
    public static final String HOST;

    public static final String REGISTER_BY_MOBILE;

    public static final String SEND_SMS;

    public static final String MOBILE_CHANGE_PASSWORD;

    public static final String CHANGE_PASSWORD;

    public static final String OAUTH_TOKEN;

    public static final String BIND_MOBILE;

    public static final String BIND_THIRD_OAUTH;

    public static final String UNBIND_THIRD_OAUTH;

    public static final String CHECK_FIELD;

    public static final String EXISTS_FIELD;

    public static final String GET_MEMBER_INFO;

    public static final String SAVE_MEMBER_INFO;

    //退出
    public static final String LOGOUT;

    //验证码校验
    public static final String CHECK_SMS;

    public static final String LOGOUT_PAGE;

    //备份上传接口
    public static final String UPLOAD_BACKUPS;

    //备份下载接口
    public static final String PULL_BACKUPS;

    public static final String REQUEST_DEV_ID;


    static {
        HOST = getHost();
        // Some paths end in .do and some do not; each is used exactly as written.
        REGISTER_BY_MOBILE = HOST + "/auth/api/registerByMobile.do";
        SEND_SMS = HOST + "/auth/api/sendsms";
        MOBILE_CHANGE_PASSWORD = HOST + "/auth/api/mobileChangePassword.do";
        CHANGE_PASSWORD = HOST + "/auth/api/changePassword.do";
        // Token requests go under /auth/oauth rather than /auth/api.
        OAUTH_TOKEN = HOST + "/auth/oauth/token";
        BIND_MOBILE = HOST + "/auth/api/bindMobile";
        BIND_THIRD_OAUTH = HOST + "/auth/api/bindThirdOauth";
        UNBIND_THIRD_OAUTH = HOST + "/auth/api/unbindThirdOauth";
        CHECK_FIELD = HOST + "/auth/api/memberCheckField.do";
        EXISTS_FIELD = HOST + "/auth/api/memberExistsField.do";
        GET_MEMBER_INFO = HOST + "/auth/api/getMemberInfo";
        SAVE_MEMBER_INFO = HOST + "/auth/api/saveMemberInfo";
        String saveRemoveAdOrder = HOST + "/auth/api/saveRemoveAdOrder";
        //获取商品信息
        String commodityInfo = HOST + "/auth/api/selectCommodityInfomation";
        String correspondNotice = HOST + "/auth/api/selectCorrespondNotice";
        LOGOUT = HOST + "/auth/api/logout";
        CHECK_SMS = HOST + "/auth/api/checksms";
        String collectMemberUsage = HOST + "/auth/api/collectMemberUsage";
        //获取绘本信息
        String drawingInfomation = HOST + "/auth/api/selectDrawingInfomation";
        //下单
        String orderProduct = HOST + "/auth/api/orderProduct";
        //查询订单
        String queryOrder = HOST + "/auth/api/queryOrder";
        //查询节日信息
        String queryHolidays = HOST + "/auth/api/queryHolidays";
        //查询节日详情
        String queryHolidayDesc = HOST + "/auth/api/queryHolidayDesc";
        //查询图片信息
        String queryPicInfo = HOST + "/auth/api/queryPicInfo";
        // The logout page sits under /auth/memberLogout, apart from the API paths.
        LOGOUT_PAGE = HOST + "/auth/memberLogout/logoutPage";
        String visitEvent = HOST + "/auth/api/sendVisitEvent";
        UPLOAD_BACKUPS = HOST + "/auth/api/uploadBackups";
        PULL_BACKUPS = HOST + "/auth/api/pullBackups";
        REQUEST_DEV_ID = HOST + "/auth/api/requestDevId";
    }

    public static String getPrivacyPolicyUrl() {
        // Ends in '?' so query parameters can be appended directly.
        return "https://www.appvendor.example/appchanneldata/app_privacy?";
    }

    /**
     * No trailing slash, and each path above begins with '/', so HOST + "/auth/api/logout" joins
     * with a single slash.
     */
    public static String getHost() {
        return "https://member.appvendor.example";
    }

}
