package com.rallevel.calendar.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The member service (/auth/api/..., /auth/oauth/token, the cancel of /auth/memberLogout) of the stand-in server, in
 * memory: members, the SMS codes sent, access tokens, device ids and the cloud backups. Answers {status, code, message, data}; a
 * refused request gets status 400 and a message, an unknown token status 401.
 */
class MemberService {
    /** The calls answered (the last part of the path). */
    static final List<String> APIS = Arrays.asList("sendsms", "checksms", "memberExistsField.do", "memberCheckField.do",
            "registerByMobile.do", "mobileChangePassword.do", "token", "getMemberInfo", "saveMemberInfo", "changePassword.do",
            "bindMobile", "bindThirdOauth", "unbindThirdOauth", "logout", "requestDevId", "uploadBackups", "pullBackups");
    private final StubServer server;
    /**
     * Members, tokens and device ids are held only in these in-memory collections and are lost
     * with this object.
     */
    private final List<JSONObject> members = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private int created;
    private long lastUpdate;

    MemberService(StubServer server) {
        this.server = server;
    }

    /** The code "texted" to a mobile: six digits derived from the number. */
    static String code(String mobile) {
        return String.format("%06d", Math.floorMod(mobile.hashCode() * 7919L, 1000000L));
    }

    synchronized String answer(String api, Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        if (api.equals("sendsms")) {
            // No text message is sent: the code stored is derived from the mobile by code(), and
            // putIfAbsent keeps any code a test already put in smsCodes, so a test can know or
            // choose the code.
            server.smsCodes.putIfAbsent(mobile, code(mobile));
            return ok(null).put("message", "验证码已发送").toString();
        } else if (api.equals("checksms")) {
            return (codeOk(mobile, p.get("smsCode")) ? ok(null) : fail(400, "验证码错误")).toString();
        } else if (api.equals("memberExistsField.do")) {
            return ok(String.valueOf(find(p.get("fieldType"), p.get("fieldValue")) != null)).toString();
        } else if (api.equals("memberCheckField.do")) {
            return (find(p.get("fieldType"), p.get("fieldValue")) == null ? ok(p.get("fieldValue")) : fail(400, "该账号已被使用")).toString();
        } else if (api.equals("registerByMobile.do")) {
            if (!codeOk(mobile, p.get("smsCode"))) return fail(400, "验证码错误").toString();
            if (find("mobile", mobile) != null) return fail(400, "该手机号已注册").toString();
            create(mobile, "用户" + mobile.substring(Math.max(0, mobile.length() - 4))).put("password", p.get("password"));
            return ok(null).put("message", "注册成功").toString();
        } else if (api.equals("mobileChangePassword.do")) {
            JSONObject m = find("mobile", mobile);
            if (!codeOk(mobile, p.get("smsCode")) || m == null) return fail(400, m == null ? "该手机号未注册" : "验证码错误").toString();
            m.put("password", p.get("password"));
            return ok(null).put("message", "密码已重置").toString();
        } else if (api.equals("token")) {
            return token(p).toString();
        }
        JSONObject m = tokens.get(p.get("access_token"));
        if (m == null) return fail(401, "登录已失效，请重新登录").toString();
        switch (api) {
            case "getMemberInfo":
                JSONObject info = ok(null);
                for (String key : new String[]{"memberId", "memberName", "email", "mobile", "qqOpenId", "wxOpenId", "nickname", "sex", "icon", "chgMemberName"}) {
                    info.put(key, m.get(key));
                }
                return info.put("emptyPwd", m.optString("password").isEmpty())
                        .put("sysSetting", new JSONObject().put("chgMemberNameDesc", "账号只能修改一次"))
                        .put("appObj", new JSONObject().put("removeAdDay", 0).put("themeIds", "")).toString();
            case "saveMemberInfo":
                if (p.containsKey("memberName")) {
                    if (m.getBoolean("chgMemberName")) return fail(400, "账号只能修改一次").toString();
                    if (find("name", p.get("memberName")) != null) return fail(400, "该账号已被使用").toString();
                    m.put("memberName", p.get("memberName")).put("chgMemberName", true);
                }
                for (String key : new String[]{"nickname", "icon", "sex"}) {
                    if (p.containsKey(key)) m.put(key, key.equals("sex") ? Integer.parseInt(p.get(key)) : p.get(key));
                }
                return ok(null).put("message", "保存成功").toString();
            case "changePassword.do":
                if (p.containsKey("password") && !p.get("password").equals(m.optString("password"))) return fail(400, "原密码错误").toString();
                m.put("password", p.get("newPassword"));
                return ok(null).put("message", "密码已修改").toString();
            case "bindMobile":
                if (!m.optString("mobile").isEmpty() && !codeOk(p.get("oldMobile"), p.get("oldSmsCode"))) return fail(400, "原手机验证码错误").toString();
                if (!codeOk(mobile, p.get("smsCode"))) return fail(400, "验证码错误").toString();
                if (find("mobile", mobile) != null) return fail(400, "该手机号已绑定其他账号").toString();
                m.put("mobile", mobile);
                return ok(null).put("message", "绑定成功").toString();
            case "bindThirdOauth":
            case "unbindThirdOauth":
                // The thirdType and openId are stored as given, with no check against other
                // members; unbinding sets the field to an empty string.
                m.put(p.get("thirdType") + "OpenId", api.startsWith("bind") ? p.get("openId") : "");
                return ok(null).toString();
            case "logout":
                tokens.remove(p.get("access_token"));
                return ok(null).toString();
            case "requestDevId":
                // Device ids count up from 1 in the order each devKey is first seen, and a
                // repeated devKey gets its earlier id.
                devices.putIfAbsent(p.get("devKey"), devices.size() + 1);
                return ok(devices.get(p.get("devKey"))).toString();
            case "uploadBackups":
                return upload(m, p).toString();
            default:
                return pull(m, p).toString();
        }
    }

    /** Cancels the member holding the token, with all its tokens; false for an unknown token. */
    synchronized boolean cancel(String token) {
        JSONObject m = tokens.get(token);
        if (m == null) return false;
        members.remove(m);
        tokens.values().removeIf(held -> held == m);
        return true;
    }

    /**
     * Login: "sms" by mobile and code (a new mobile becomes a member), "password"/"member" by mobile or member
     * name and password, "qqLogin"/"wxLogin" by the union id (a new one becomes a member with the extra profile).
     */
    private JSONObject token(Map<String, String> p) throws Exception {
        String type = p.get("auth_type"), user = p.get("username");
        JSONObject m;
        boolean created = false;
        if (type.equals("sms")) {
            if (!codeOk(user, p.get("sms_code"))) return fail(400, "验证码错误");
            m = find("mobile", user);
            if (created = m == null) m = create(user, "用户" + user.substring(Math.max(0, user.length() - 4)));
        } else if (type.equals("qqLogin") || type.equals("wxLogin")) {
            String key = type.substring(0, 2) + "OpenId";
            m = find(key, user);
            if (created = m == null) {
                JSONObject extra = new JSONObject(URLDecoder.decode(p.getOrDefault("extra", "%7B%7D"), "UTF-8"));
                m = create("", extra.optString("nickname", "用户")).put(key, user).put("sex", extra.optInt("sex"));
                if (!extra.optString("icon").isEmpty()) m.put("icon", extra.optString("icon"));
            }
        } else {
            m = find("mobile", user);
            if (m == null) m = find("name", user);
            if (m == null || m.optString("password").isEmpty() || !m.optString("password").equals(p.get("password"))) {
                return fail(400, "账号或密码错误");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m);
        // expires_in reports a fixed 30 days (2592000 seconds), but a token here stays valid until
        // logout or cancel removes it.
        return ok(null).put("access_token", token).put("token_type", "bearer").put("expires_in", 2592000)
                .put("scope", "app").put("member_id", m.get("memberId")).put("member_name", m.get("memberName"))
                .put("new_created", String.valueOf(created));
    }

    /** Stores the items (data: URL-encoded JSON array) under the member and type, replacing those with the same idKey. */
    private JSONObject upload(JSONObject m, Map<String, String> p) throws Exception {
        List<JSONObject> items = server.backups.computeIfAbsent(m.get("memberId") + "/" + p.get("type"), k -> new ArrayList<>());
        JSONArray data = new JSONArray(URLDecoder.decode(p.get("data"), "UTF-8"));
        String idKey = p.get("idKey");
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            items.removeIf(old -> old.opt(idKey) != null && old.opt(idKey).toString().equals(item.opt(idKey).toString()));
            lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
            items.add(item.put("serverUpdateTime", lastUpdate));
        }
        return ok(null).put("message", "已备份 " + data.length() + " 条");
    }

    /**
     * The member's items of a type stamped after lastSyncTime, oldest first, at most length of them; total
     * counts all that match, serverTimeMs is the time of the latest stamp.
     */
    private JSONObject pull(JSONObject m, Map<String, String> p) throws Exception {
        long since = Long.parseLong(p.getOrDefault("lastSyncTime", "0"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : server.backups.getOrDefault(m.get("memberId") + "/" + p.get("type"), new ArrayList<>())) {
            if (item.optLong("serverUpdateTime") > since) found.add(item);
        }
        found.sort((a, b) -> Long.compare(a.optLong("serverUpdateTime"), b.optLong("serverUpdateTime")));
        List<JSONObject> page = found.subList(0, Math.min(found.size(), Integer.parseInt(p.getOrDefault("length", "200"))));
        lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate);
        return ok(new JSONArray(page)).put("total", found.size()).put("serverTimeMs", lastUpdate);
    }

    private boolean codeOk(String mobile, String code) {
        return mobile != null && code != null && code.equals(server.smsCodes.get(mobile));
    }

    /** The member whose field (mobile, name = memberName, qqOpenId, wxOpenId) has the value, or null. */
    private JSONObject find(String field, String value) {
        String key = field.equals("name") ? "memberName" : field;
        for (JSONObject m : members) {
            if (value != null && !value.isEmpty() && value.equals(m.optString(key))) return m;
        }
        return null;
    }

    private JSONObject create(String mobile, String nickname) throws Exception {
        int id = 10001 + created++;
        JSONObject m = new JSONObject().put("memberId", String.valueOf(id)).put("memberName", "dd" + id)
                .put("email", "").put("mobile", mobile).put("qqOpenId", "").put("wxOpenId", "").put("nickname", nickname)
                .put("sex", 0).put("icon", "account_head_portrait" + (1 + id % 20)).put("chgMemberName", false).put("password", "");
        members.add(m);
        return m;
    }

    static JSONObject ok(Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", 200).put("code", 0);
        return data == null ? reply : reply.put("data", data);
    }

    private static JSONObject fail(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("code", 1).put("message", message);
    }
}
