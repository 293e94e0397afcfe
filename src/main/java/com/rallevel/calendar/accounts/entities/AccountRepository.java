/*
 * Keeps the signed-in account as a row behind a content provider URI and wraps the account
 * server's endpoints for login, registration, SMS codes, passwords, profile loading and phone or
 * third-party binding. cursorToAccounts and toContentValues map between that row and Account, and
 * getCurrentAccount reads the last row and adds score values held in AccountPreferences. Most
 * remote methods check connectivity, build a form-style parameter string and hand it, with a
 * ServerUrls endpoint, to an EncryptedPostTask whose callback parses the JSON reply. A reply fails
 * when it carries a status other than 200, and most flows then also need a code of 0, while login
 * needs an access token and loadAccount needs only the status. saveAccount replaces the whole
 * table, whereas updateAccount rewrites only rows whose memberId matches, so a row must first be
 * saved by login or register before later flows can update it.
 */
package com.rallevel.calendar.accounts.entities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.ResultCallback;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.account.prefs.AccountPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous result listeners below use the repository's context when a reply arrives, so that
 * context stays referenced until each pending task reports back.
 */
public class AccountRepository {

    /**
     * Used for connectivity checks, toasts, broadcasts, preferences and the content resolver;
     * several methods also take their own Context, but that one only builds the task.
     */
    private Context context;
    /**
     * Protected and reassignable, which is why the storage methods fetch it again from the context
     * when they find it null.
     */
    protected ContentResolver resolver;
    /**
     * Every query, insert, update and delete in this class targets this one URI with no row id
     * appended, so row selection relies on the selection arguments alone.
     */
    protected Uri accountUri;

    public AccountRepository(Context contex) {
        this.context = contex;
        accountUri = Uri.parse("content://com.rallevel.calendar.accounts.provider.database/name/account");
        resolver = context.getContentResolver();
    }

    /**
     * Builds one Account per cursor row and closes the cursor whenever it is not null, so callers
     * must not use it afterwards. A null cursor gives an empty list, and an empty cursor is closed
     * and also gives an empty list.
     */
    public static List<Account> cursorToAccounts(Cursor cursor) {
        List<Account> accounts = new ArrayList<Account>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                // Column indexes are looked up once before the loop; a column missing from the
                // result gives -1, and the matching setter below is then skipped, leaving that
                // Account field at its default.
                int memberId = cursor.getColumnIndex("memberId");
                int memberName = cursor.getColumnIndex("memberName");
                int nickname = cursor.getColumnIndex("nickname");
                int password = cursor.getColumnIndex("password");
                int email = cursor.getColumnIndex("email");
                int mobile = cursor.getColumnIndex("mobile");
                int loginType = cursor.getColumnIndex("loginType");
                int sex = cursor.getColumnIndex("sex");
                int iconUrl = cursor.getColumnIndex("iconUrl");
                int removeAdDay = cursor.getColumnIndex("removeAdDay");
                int qqOpenId = cursor.getColumnIndex("qqOpenId");
                int qqName = cursor.getColumnIndex("qqName");
                int qqbind = cursor.getColumnIndex("qqbind");
                int wxOpenId = cursor.getColumnIndex("wxOpenId");
                int wxName = cursor.getColumnIndex("wxName");
                int wxbind = cursor.getColumnIndex("wxbind");
                int modifiedAccount = cursor.getColumnIndex("modifiedAccount");
                int accessToken = cursor.getColumnIndex("accessToken");
                int tokenType = cursor.getColumnIndex("tokenType");
                int expiresIn = cursor.getColumnIndex("expiresIn");
                int newCreated = cursor.getColumnIndex("newCreated");
                int scope = cursor.getColumnIndex("scope");
                int loginTime = cursor.getColumnIndex("loginTime");
                int emptyPwd = cursor.getColumnIndex("emptyPwd");
                int themeIds = cursor.getColumnIndex("themeIds");
                int extension = cursor.getColumnIndex("extension");

                // Walks from the first row until the cursor moves past the last; each row yields a
                // fresh Account, so no values carry over between rows.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    Account account = new Account();
                    if (memberId != -1) account.setMemberId(cursor.getString(memberId));
                    if (memberName != -1) account.setMemberName(cursor.getString(memberName));
                    // Boolean columns are stored as integers: only a stored 1 reads as true, and
                    // 0, 2 or any other value reads as false.
                    if (modifiedAccount != -1) account.setModifiedAccount(cursor.getInt(modifiedAccount) == 1);
                    if (nickname != -1) account.setNickname(cursor.getString(nickname));
                    if (password != -1) account.setPassword(cursor.getString(password));
                    if (email != -1) account.setEmail(cursor.getString(email));
                    if (mobile != -1) account.setMobile(cursor.getString(mobile));
                    if (loginType != -1) account.setLoginType(cursor.getString(loginType));
                    if (sex != -1) account.setSex(cursor.getInt(sex));
                    if (iconUrl != -1) account.setIconUrl(cursor.getString(iconUrl));
                    if (removeAdDay != -1) account.setRemoveAdDay(cursor.getString(removeAdDay));
                    if (qqOpenId != -1) account.setQqOpenId(cursor.getString(qqOpenId));
                    if (qqName != -1) account.setQqName(cursor.getString(qqName));
                    if (qqbind != -1) account.setQqbind(cursor.getString(qqbind));
                    if (wxOpenId != -1) account.setWxOpenId(cursor.getString(wxOpenId));
                    if (wxName != -1) account.setWxName(cursor.getString(wxName));
                    if (wxbind != -1) account.setWxbind(cursor.getString(wxbind));
                    if (accessToken != -1) account.setAccessToken(cursor.getString(accessToken));
                    if (tokenType != -1) account.setTokenType(cursor.getString(tokenType));
                    // Read as an int, matching the int-valued expiresIn taken from the login
                    // response.
                    if (expiresIn != -1) account.setExpiresIn(cursor.getInt(expiresIn));
                    if (newCreated != -1) account.setNewCreated(cursor.getInt(newCreated) == 1);
                    if (scope != -1) account.setScope(cursor.getString(scope));
                    // Read as a long because login stores System.currentTimeMillis(), which is far
                    // beyond the int range.
                    if (loginTime != -1) account.setLoginTime(cursor.getLong(loginTime));
                    // Same 1-means-true rule as modifiedAccount; toContentValues writes this flag
                    // back as 1 or 0.
                    if (emptyPwd != -1) account.setEmptyPwd(cursor.getInt(emptyPwd) == 1 ? true : false);
                    if (themeIds != -1) account.setThemeIds(cursor.getString(themeIds));
                    // The extension column is handed over as raw text; isSyncEnabled later reads
                    // it through getExtension on the Account.
                    if (extension != -1) account.setExtensionJson(cursor.getString(extension));

                    accounts.add(account);
                }
            }

            // Closing here, also for an empty cursor, is what lets getCurrentAccount skip its own
            // close when rows exist.
            cursor.close();
        }

        return accounts;
    }

    /**
     * Puts every column on each call, nulls included, so an update with these values overwrites
     * each stored column with the Account's current state. Score values, chgMemberNameDesc and the
     * unit-name label are not among the columns, so they never reach the row.
     */
    public static ContentValues toContentValues(Account account) {
        ContentValues values = new ContentValues();

        values.put("memberId", account.getMemberId());
        values.put("memberName", account.getMemberName());
        values.put("nickname", account.getNickname());
        values.put("password", account.getPassword());
        values.put("email", account.getEmail());
        values.put("mobile", account.getMobile());
        values.put("loginType", account.getLoginType());
        values.put("sex", account.getSex());
        values.put("iconUrl", account.getIconUrl());
        values.put("removeAdDay", account.getRemoveAdDay());
        values.put("qqOpenId", account.getQqOpenId());
        values.put("qqName", account.getQqName());
        values.put("qqbind", account.getQqbind());
        values.put("wxOpenId", account.getWxOpenId());
        values.put("wxName", account.getWxName());
        values.put("wxbind", account.getWxbind());
        // Written as 1 or 0 so that the equals-1 check in cursorToAccounts gives back the same
        // flag.
        values.put("modifiedAccount", account.isModifiedAccount() ? 1 : 0);
        values.put("accessToken", account.getAccessToken());
        values.put("tokenType", account.getTokenType());
        values.put("expiresIn", account.getExpiresIn());
        // Uses the Boolean overload of ContentValues.put, unlike the explicit 1/0 for
        // modifiedAccount and emptyPwd; cursorToAccounts still reads it back with getInt and the
        // equals-1 check.
        values.put("newCreated", account.isNewCreated());
        values.put("scope", account.getScope());
        // Kept as a long so millisecond timestamps round-trip through the row unchanged.
        values.put("loginTime", account.getLoginTime());
        values.put("emptyPwd", account.isEmptyPwd() ? 1 : 0);
        values.put("themeIds", account.getThemeIds());
        values.put("extension", account.getExtensionJson());
        return values;
    }

    /**
     * Logged in means the stored row gives a non-empty memberId. getCurrentAccount returns a fresh
     * Account rather than null when no row exists, so the dereference below needs no null check; a
     * null context returns false before any query runs.
     */
    public static boolean isLoggedIn(Context context) {
        if (context == null) return false;

        AccountRepository accountRepository = new AccountRepository(context);
        Account account = accountRepository.getCurrentAccount();

        return !StringUtils.isEmpty(account.getMemberId());
    }

    /** Logged in and the account's cloud sync switch is on. */
    public static boolean isSyncEnabled(Context context) {
        // Short-circuits, so when no one is logged in the second repository and its query are
        // never created.
        return isLoggedIn(context) && new AccountRepository(context).getCurrentAccount().getExtension().isSyncEnabled();
    }

    /**
     * Changes the password with the stored access token. The old password is sent only when
     * non-empty, otherwise the request carries just the new one. On code 0 the account read before
     * the request gets emptyPwd false and is written back with updateAccount.
     */
    public void changePwd(String password, String newPassword, final SimpleActionListener listener) {
        // Offline: toast, report failure and return without building a task; the listener is told
        // synchronously in this case, asynchronously in all others.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        // Captured before the request and used in the callback, so on success it is this snapshot,
        // not a fresh read, that updateAccount writes back.
        final Account account = getCurrentAccount();
        // Values are appended as given, without URL encoding, so callers pass values that contain
        // no & or = characters.
        StringBuilder params = new StringBuilder();
        params.append("access_token=").append(account.getAccessToken());
        params.append("&newPassword=").append(newPassword);
        // The v and appId parameters carry the same fixed values used by the other requests in
        // this class.
        params.append("&v=").append(111);
        params.append("&appId=").append("43");

        if (!StringUtils.isEmpty(password)) {
            params.append("&password=").append(password);
        }

        // Decision order in the callback: empty reply fails, then any message is toasted, then a
        // non-200 status fails, then code 0 succeeds; everything else, including parse errors,
        // ends in failure.
        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ changePwd  data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // Toasted before the status is checked, so a server message is shown on both
                    // success and failure replies.
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    // A missing status counts as passing: a reply of only code 0 succeeds, while
                    // status 500 with code 0 fails here.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    // getInt throws JSONException when code is not numeric; that is caught below
                    // and ends in failure.
                    if (json.has("code") && json.getInt("code") == 0) {
                        account.setEmptyPwd(false);
                        updateAccount(account);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the status passed but code is missing or not 0, or when parsing
                // threw.
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        // The task receives the endpoint first and the built parameter string second.
        task.execute(ServerUrls.CHANGE_PASSWORD, params.toString());
    }

    /**
     * Asks the server whether a value is still free for a given field type. Unlike changePwd, a
     * message is toasted only on failure: either with a non-200 status or when code is not 0.
     * Success needs code 0 and a data key, whatever its content.
     */
    public void checkFieldAvailable(String fieldType, String fieldValue, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ checkIsAvailabl data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // Here the status is checked before any toast, so successful replies show no
                    // message.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                            ToastUtils.show3(context, json.optString("message"));
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    // The data value itself is not inspected; its presence is enough, unlike
                    // checkFieldExists, which compares it to true.
                    if (json.has("code") && json.getInt("code") == 0
                            && json.has("data") && json.optString("data") != null) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                    // A reply with status 200 but a non-zero or missing code shows its message and
                    // then falls through to failure.
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        // Built after the task object but before execute, so the order of these two steps does not
        // affect the request.
        StringBuilder params = new StringBuilder();
        params.append("fieldType=").append(fieldType);
        params.append("&fieldValue=").append(fieldValue);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.CHECK_FIELD, params.toString());
    }

    /**
     * Reports whether a field value already exists through three outcomes: onFailure for offline,
     * transport errors, empty replies, non-200 status or parse errors; onResult(true) only when
     * code is 0 and data is exactly the text true; onResult(false) for every other parsed reply.
     * Example: code 0 with data false gives false, and code 1 also gives false, not failure.
     */
    public void checkFieldExists(String fieldType, String fieldValue, final ResultCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ checkIsExists data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // In this method the callback is notified before the message toast, the
                    // reverse of checkSmsCode.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                            ToastUtils.show3(context, json.optString("message"));
                        }
                        return;
                    }
                    // The callback null check is part of the condition; with a null callback this
                    // falls through to the next block, which also skips, so nothing is called.
                    if (json.has("code") && json.getInt("code") == 0 && json.has("data") && callback != null
                            && json.optString("data") != null) {
                        // Exact, case-sensitive match: TRUE or a value with spaces gives
                        // onResult(false). A JSON boolean true also matches, since optString turns
                        // it into that text.
                        if (json.optString("data").equals("true")) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                        return;
                    }
                    // Any parsed reply with a passing status but without code 0 and data counts as
                    // does-not-exist rather than as a failure.
                    if (callback != null) {
                        callback.onResult(false);
                        return;
                    }
                } catch (JSONException e) {
                    // A non-numeric code throws from getInt and ends in onFailure instead of
                    // onResult.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });

        StringBuilder params = new StringBuilder();
        params.append("fieldType=").append(fieldType);
        params.append("&fieldValue=").append(fieldValue);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.EXISTS_FIELD, params.toString());
    }

    /**
     * Verifies an SMS code for a mobile number. The context argument only builds the task; the
     * connectivity check and toasts use the repository's own context. Success is code 0 after a
     * passing status, and any message is toasted only on failure.
     */
    public void checkSmsCode(Context context, String mobile, String smsCode, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // Non-200 status: toast the message if any and fail, before code is looked at.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                            ToastUtils.show3(AccountRepository.this.context, json.optString("message"));
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    } else {
                        if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                            ToastUtils.show3(AccountRepository.this.context, json.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        // Sent as mobile and smsCode with the same fixed app id and version values as the other
        // requests.
        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(mobile);
        params.append("&smsCode=").append(smsCode);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.CHECK_SMS, params.toString());
    }

    /**
     * The delete passes no selection and no arguments, so the provider receives a delete for
     * everything behind the account URI rather than one member's row.
     */
    public void deleteAccount(String memberId) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        resolver.delete(accountUri, null, null);
    }

    /**
     * Reads every row, keeps the last one and adds score display values from AccountPreferences,
     * which the row does not store. With a null cursor or no rows it returns a fresh Account with
     * no memberId, never null. Example: with two rows present, the second row's account is
     * returned.
     */
    public Account getCurrentAccount() {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        List<Account> accounts = new ArrayList<>();
        Cursor cu = resolver.query(accountUri, null, null, null, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                // cursorToAccounts closes the cursor itself, so no close follows on this path.
                List<Account> tmpAccounts = cursorToAccounts(cu);
                accounts.addAll(tmpAccounts);
            } else {
                // Only the empty case is closed here, because cursorToAccounts is not called for
                // it.
                cu.close();
            }
        }
        if (accounts.size() > 0) {
            // saveAccount clears the table before inserting, so after a save the last row is the
            // one just written.
            Account account = accounts.get(accounts.size() - 1);
            AccountPreferences prefs = new AccountPreferences(context);
            // A fixed label is put in front of the stored unit name on every read; since
            // toContentValues does not write score fields, the label does not pile up across save
            // and reload.
            account.setScoreUnitName("我的" + prefs.getScoreUnitName());
            account.setScoreShiftDesc(prefs.getScoreShiftDesc());
            account.setTodayScore(prefs.getTodayScore());
            account.setTotalScore(prefs.getTotalScore());
            account.setWithdrawScore(prefs.getWithdrawScore());
            account.setScoreUnitsPerYuan(prefs.getScoreUnitsPerYuan());
            return account;
        }
        return new Account();
    }

    /**
     * Requests an SMS code for a mobile number. Only mobile and appId are sent, with no v
     * parameter, unlike the other requests. The reply is judged like changePwd: message toasted
     * first, then status, then code 0.
     */
    public void sendSmsCode(String mobile, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        EncryptedPostTask task = new EncryptedPostTask(this.context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ getSmsCode  data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    // A passing status is still not enough: the code check below decides success.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        // The parameter string is complete before execute, so adding a parameter must happen above
        // this call.
        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(mobile);
        params.append("&appId=").append("43");

        task.execute(ServerUrls.SEND_SMS, params.toString());
    }

    /**
     * Fetches the member profile with the stored token, merges it into the stored account and
     * preferences, and reports through listener callbacks plus an info success or fail broadcast.
     * Failure paths call onStart, except a 401 with a listener present, which calls onFinish.
     * Offline, it calls onStart and sends no broadcast.
     */
    public void loadAccount(final AccountActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onStart();
            }
            return;
        }

        // The token is read once, before the request; the account itself is read again when the
        // reply arrives.
        Account account = getCurrentAccount();
        String accessToken = account.getAccessToken();

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                // An empty reply calls onStart and sends the fail broadcast, the same pair used by
                // the other failure paths.
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onStart();
                    }
                    context.sendBroadcast(new Intent("doudou.action.account.info.fail"));
                    return;
                }
                try {
                    AccountPreferences prefs = new AccountPreferences(context);
                    JSONObject json = new JSONObject(data);
                    if (json.has("status") && json.optInt("status") != 200) {
                        // With status 401 and a listener, it calls onFinish, broadcasts the
                        // failure and returns. Without a listener it falls through to the shared
                        // block below, which sends a single fail broadcast; no message is toasted
                        // for 401 either way.
                        if (json.optInt("status") == 401) {
                            if (listener != null) {
                                listener.onFinish();
                                context.sendBroadcast(new Intent("doudou.action.account.info.fail"));
                                return;
                            }
                        } else {
                            // Other non-200 statuses show the server message, then take the shared
                            // onStart and fail broadcast path below.
                            if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                                String orgData = json.optString("message");
                                if (!StringUtils.isEmpty(orgData)) {
                                    ToastUtils.show3(context, orgData);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onStart();
                        }
                        context.sendBroadcast(new Intent("doudou.action.account.info.fail"));
                        return;
                    }

                    // Read again at reply time, so stored fields this reply does not set, such as
                    // the token, password and login type, keep their current values.
                    Account account = getCurrentAccount();
                    // optString gives empty text for a missing key, so a reply without these keys
                    // overwrites the stored values with empty text.
                    account.setMemberId(json.optString("memberId"));
                    account.setMemberName(json.optString("memberName"));
                    account.setEmail(json.optString("email"));
                    account.setMobile(json.optString("mobile"));
                    account.setQqOpenId(json.optString("qqOpenId"));
                    account.setWxOpenId(json.optString("wxOpenId"));
                    // Nickname is the only profile field kept when the reply leaves it empty.
                    if (!StringUtils.isEmpty(json.optString("nickname"))) {
                        account.setNickname(json.optString("nickname"));
                    }
                    account.setSex(json.optInt("sex"));
                    account.setIconUrl(json.optString("icon"));
                    // optBoolean gives false when the key is missing, so both flags reset to false
                    // in that case.
                    account.setEmptyPwd(json.optBoolean("emptyPwd"));
                    account.setModifiedAccount(json.optBoolean("chgMemberName"));

                    // Parses sysSetting only when the key exists, its text is non-empty and not
                    // the literal null. Because it is parsed from its string form, it works
                    // whether the server sends a nested object or JSON text inside a string.
                    if (json.has("sysSetting") && !StringUtils.isEmpty(json.getString("sysSetting"))
                            && !json.getString("sysSetting").equals("null")) {
                        JSONObject sysSetting = new JSONObject(json.getString("sysSetting"));
                        if (sysSetting.has("chgMemberNameDesc")) {
                            account.setChgMemberNameDesc(sysSetting.optString("chgMemberNameDesc"));
                        }
                        if (sysSetting.has("scoreUnitName")) {
                            prefs.setScoreUnitName(sysSetting.optString("scoreUnitName"));
                        }
                        if (sysSetting.has("scoreShiftDesc")) {
                            prefs.setScoreShiftDesc(sysSetting.optString("scoreShiftDesc"));
                        }
                        if (sysSetting.has("scoreUnitsPerYuan")) {
                            // Read as a double and truncated toward zero: 12.9 is stored as 12.
                            prefs.setScoreUnitsPerYuan((int) sysSetting.optDouble("scoreUnitsPerYuan"));
                        }
                    }
                    // appObj is required: getString throws when it is missing, sending control to
                    // the catch and the failure path, while preference values written above stay
                    // written.
                    JSONObject appObj = new JSONObject(json.getString("appObj"));
                    account.setRemoveAdDay(appObj.optString("removeAdDay"));
                    account.setThemeIds(appObj.optString("themeIds"));
                    // scoreObj is optional, but its getString and getInt calls throw on mismatched
                    // types, which also ends in the failure path.
                    if (json.has("scoreObj")) {
                        JSONObject scoreObj = new JSONObject(json.getString("scoreObj"));
                        if (scoreObj.has("totalScore")) {
                            prefs.setTotalScore(scoreObj.getString("totalScore"));
                        }
                        if (scoreObj.has("todayScore")) {
                            prefs.setTodayScore(scoreObj.getString("todayScore"));
                        }
                        if (scoreObj.has("withdrawScore")) {
                            prefs.setWithdrawScore(scoreObj.getString("withdrawScore"));
                        }
                        if (scoreObj.has("level")) {
                            prefs.setLevel(scoreObj.getInt("level"));
                        }
                        if (scoreObj.has("levelName")) {
                            prefs.setLevelName(scoreObj.getString("levelName"));
                        }
                        if (scoreObj.has("signBoost")) {
                            int signBoost = scoreObj.getInt("signBoost");
                            prefs.setSignBoost(signBoost);

                            // Strictly above 100 counts as boosted: 150 sets true, 100 sets false.
                            if (signBoost > 100) {
                                prefs.setSignBoosted(true);
                            } else {
                                prefs.setSignBoosted(false);
                            }
                        }
                        if (scoreObj.has("todaySignScore")) {
                            prefs.setTodaySignScore(scoreObj.getInt("todaySignScore"));

                        }
                        if (scoreObj.has("todaySignBase")) {
                            prefs.setTodaySignBase(scoreObj.getInt("todaySignBase"));
                        }
                    }

                    // Matches rows by the memberId just taken from the reply, so only a row stored
                    // under that same id is changed.
                    updateAccount(account);

                    if (listener != null) {
                        // This account was read before the preference writes above, so its score
                        // fields carry the earlier values; a later getCurrentAccount picks up the
                        // new ones.
                        listener.onAccountReady(account);
                    }
                    context.sendBroadcast(new Intent("doudou.action.account.info.success"));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached only after a JSONException, since every other path above returns.
                if (listener != null) {
                    listener.onStart();
                }
                context.sendBroadcast(new Intent("doudou.action.account.info.fail"));
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onStart();
                }
                context.sendBroadcast(new Intent("doudou.action.account.info.fail"));
            }
        });

        StringBuilder params = new StringBuilder();
        params.append("access_token=").append(accessToken);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.GET_MEMBER_INFO, params.toString());
    }

    /**
     * Requests a password-grant token for the given credentials and auth type. On success it
     * replaces the stored account with a new one built from the response, toasts a message, calls
     * onSuccess and broadcasts login success. Every failure path calls onFailure and broadcasts
     * login fail, and all but the offline and transport cases also toast.
     */
    public void login(String username, String password, final UserProfile userProfile, String smsCode, final String authType, final SimpleActionListener listener) {
        // Unlike most methods, offline also sends the login fail broadcast, so receivers hear
        // about every failed attempt.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            context.sendBroadcast(new Intent("doudou.action.account.login.fail"));
            return;
        }

        final StringBuilder params = new StringBuilder();
        params.append("grant_type=password");
        params.append("&client_id=").append("Android");
        params.append("&client_secret=").append("YOUR_CLIENT_SECRET");
        params.append("&auth_type=").append(authType);
        params.append("&username=").append(username);
        params.append("&password=").append(password);
        params.append("&appId=").append("43");
        params.append("&device_token=").append(AppUtils.getImei(context));
        params.append("&v=").append(111);
        // The SMS code is added only when non-empty, so password logins and code logins share this
        // method.
        if (!StringUtils.isEmpty(smsCode)) {
            params.append("&sms_code=").append(smsCode);
        }

        // Extra profile data is attached only when a profile is given and the auth type is qqLogin
        // or wxLogin.
        if ((userProfile != null) && ((authType == "qqLogin") || (authType == "wxLogin"))) {
            JSONObject exJson = new JSONObject();
            try {
                exJson.put("nickname", userProfile.getNickname());
                exJson.put("sex", userProfile.getSex());
                exJson.put("icon", userProfile.getHeadImgUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every backslash is stripped from the serialized JSON before URI encoding; this is
            // the only parameter encoded here.
            params.append("&extra=").append(Uri.encode(exJson.toString().replace("\\", "")));
        }

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isEmpty(data)) {
                    ToastUtils.show3(context, "登录失败");
                    if (listener != null) {
                        listener.onFailure();
                    }
                    context.sendBroadcast(new Intent("doudou.action.account.login.fail"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                            ToastUtils.show3(context, json.optString("message"));
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }
                        context.sendBroadcast(new Intent("doudou.action.account.login.fail"));
                        return;
                    }
                    // The same raw reply already checked as a JSONObject is parsed again with Gson
                    // into the typed LoginResponse.
                    Gson gson = new GsonBuilder()
                            .enableComplexMapKeySerialization()
                            .disableHtmlEscaping()
                            .create();
                    LoginResponse loginResponse = gson.fromJson(data, new TypeToken<LoginResponse>() {
                    }.getType());
                    // Success hinges on a non-empty access token, not on a code: a status-200
                    // reply without a token ends in the failure toast.
                    if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getAccessToken())) {
                        Account newAccount = new Account();
                        newAccount.setMemberId(loginResponse.getMemberId());
                        newAccount.setMemberName(loginResponse.getMemberName());
                        newAccount.setAccessToken(loginResponse.getAccessToken());
                        newAccount.setTokenType(loginResponse.getTokenType());
                        newAccount.setExpiresIn(loginResponse.getExpiresIn());

                        // Only the exact texts false and true change the flag; any other value,
                        // such as TRUE, leaves the new Account's default.
                        if (!StringUtils.isEmpty(loginResponse.getNewCreated())) {
                            if ("false".equals(loginResponse.getNewCreated())) {
                                newAccount.setNewCreated(false);
                            } else if ("true".equals(loginResponse.getNewCreated())) {
                                newAccount.setNewCreated(true);
                            }
                        }
                        newAccount.setScope(loginResponse.getScope());
                        // Login time is taken from the local clock in milliseconds, not from the
                        // server reply.
                        newAccount.setLoginTime(System.currentTimeMillis());
                        newAccount.setLoginType(authType);
                        // saveAccount clears the table first, so fields of the previous account,
                        // such as open ids and nickname, are dropped until loadAccount fills them
                        // in.
                        saveAccount(newAccount);

                        if (!StringUtils.isEmpty(loginResponse.getMessage())) {
                            ToastUtils.show3(context, loginResponse.getMessage());
                        } else {
                            ToastUtils.show3(context, "登录成功");
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        context.sendBroadcast(new Intent("doudou.action.account.login.success"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ToastUtils.show3(context, "登录失败");
                if (listener != null) {
                    listener.onFailure();
                }
                context.sendBroadcast(new Intent("doudou.action.account.login.fail"));
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
                context.sendBroadcast(new Intent("doudou.action.account.login.fail"));
            }
        });
        task.execute(ServerUrls.OAUTH_TOKEN, params.toString());
    }

    /**
     * Tells the server to end the session for the given token. There is no connectivity check, and
     * the task is built with the caller's context. Because the token comes from the caller, one
     * captured before logout() deletes the row can still be sent.
     */
    public void logoutRemote(Context context, String accessToken, final SimpleActionListener listener) {
        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // Judged like saveMemberInfo, but no message is toasted on any path.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        StringBuilder params = new StringBuilder();
        params.append("access_token=").append(accessToken);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.LOGOUT, params.toString());
    }

    /**
     * Purely local: deletes the stored row and clears AccountPreferences, but only when a memberId
     * is present, so with no account the preferences stay untouched. Always returns true.
     */
    public boolean logout() {
        Account account = getCurrentAccount();
        if (account != null && !StringUtils.isEmpty(account.getMemberId())) {
            deleteAccount(account.getMemberId());
            AccountPreferences prefs = new AccountPreferences(this.context);
            prefs.clear();
        }
        return true;
    }

    /**
     * Registers by mobile number and SMS code, with an optional invite code. On code 0 it writes
     * the mobile and the modified flag into the current account and saves it, replacing the stored
     * row.
     */
    public void register(String mobile, String smsCode, String newPassword, String inviterMemberId, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        final StringBuilder params = new StringBuilder();
        params.append("mobile=").append(mobile);
        params.append("&smsCode=").append(smsCode);
        params.append("&password=").append(newPassword);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        // The invite code is sent only when non-empty, under the inviteCode key.
        if (!StringUtils.isEmpty(inviterMemberId)) {
            params.append("&inviteCode=").append(inviterMemberId);
        }

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // Any message is toasted before the status check, as in changePwd.
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        // With no stored row this is a fresh Account without memberId, and
                        // saveAccount stores it as such.
                        Account account = getCurrentAccount();
                        account.setPassword("123");
                        account.setMobile(mobile);
                        account.setModifiedAccount(true);
                        saveAccount(account);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        task.execute(ServerUrls.REGISTER_BY_MOBILE, params.toString());
    }

    /**
     * Deletes everything behind the URI and inserts this account, so getCurrentAccount, which
     * takes the last row, returns it afterwards.
     */
    public void saveAccount(Account account) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        resolver.delete(accountUri, null, null);
        ContentValues newValues = toContentValues(account);
        Uri uri = resolver.insert(accountUri, newValues);
        // ContentUris.parseId throws when the returned URI's last segment is not a number; the
        // delete above has already run by then.
        ContentUris.parseId(uri);
    }

    /**
     * Posts a caller-built body to the member-info endpoint without touching the stored row; a
     * later loadAccount is what brings the changes into local storage.
     */
    public void saveMemberInfo(String requestBody, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }

        EncryptedPostTask task = new EncryptedPostTask(this.context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                // The callback follows the same order as changePwd: toast any message, check
                // status, then require code 0.
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        task.execute(ServerUrls.SAVE_MEMBER_INFO, requestBody);
    }

    /**
     * Sets a new password through a mobile number and SMS code. Nothing is written locally on
     * success; only the listener is told.
     */
    public void savePassword(String mobile, String smsCode, String newPassword, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ savePwd  data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    // The message is shown on both success and failure replies, before the status
                    // decides the outcome.
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

        StringBuilder params = new StringBuilder();
        params.append("mobile=").append(mobile);
        params.append("&smsCode=").append(smsCode);
        params.append("&password=").append(newPassword);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.MOBILE_CHANGE_PASSWORD, params.toString());
    }

    /**
     * Posts a caller-built body to bind a phone number; the mobile argument is not sent and is
     * only written to the stored account once code 0 comes back. Failure paths notify the listener
     * but send no broadcast, unlike the third-party flows.
     */
    public void bindPhone(String mobile, String requestBody, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // Snapshot taken before the request; on success this object, not a fresh read, is updated
        // and written back.
        final Account account = getCurrentAccount();

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ toBindPhone data  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(context, json.optString("message"));
                    }
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        account.setMobile(mobile);
                        updateAccount(account);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // Receivers tell phone binds apart from third-party binds through the
                        // bindType extra.
                        Intent intent2 = new Intent("doudou.action.bind.success");
                        intent2.putExtra("bindType", "phone");
                        context.sendBroadcast(intent2);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
        task.execute(ServerUrls.BIND_MOBILE, requestBody);
    }

    /**
     * Binds a third-party open id to the current account using the stored token. The context
     * argument builds the task, while toasts and broadcasts use the repository's context. Success
     * updates the stored account and broadcasts bind success with the type; the other failure
     * paths broadcast bind fail.
     */
    public void bindThirdParty(Context context, String requestBody, final String openId, final String thirdType, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            // Offline also broadcasts the failure, unlike most other flows.
            this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            return;
        }

        Account account = getCurrentAccount();
        String accessToken = account.getAccessToken();

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                System.out.println("@@@@ toBindThird  data is  " + data);
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(AccountRepository.this.context, json.optString("message"));
                    }
                    // A non-200 status notifies the listener but sends no bind fail broadcast,
                    // unlike the other failure paths in this method.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        // Read again at reply time so other fields changed while the request was
                        // in flight are kept.
                        Account account = getCurrentAccount();
                        // Only the open-id field picked by thirdType is set; for any other type
                        // the account is written back unchanged.
                        if (thirdType == "qq") {
                            account.setQqOpenId(openId);
                        } else if (thirdType == "wx") {
                            account.setWxOpenId(openId);
                        }
                        updateAccount(account);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        Intent intent2 = new Intent("doudou.action.bind.success");
                        // The extra carries thirdType exactly as passed in, so receivers see the
                        // same type text.
                        intent2.putExtra("bindType", thirdType);
                        AccountRepository.this.context.sendBroadcast(intent2);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
                AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
                AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            }
        });

        // The openId and thirdType are sent together with the token read before the request.
        StringBuilder params = new StringBuilder();
        params.append("access_token=").append(accessToken);
        params.append("&openId=").append(openId);
        params.append("&thirdType=").append(thirdType);
        params.append("&v=").append(111);
        params.append("&appId=").append("43");

        task.execute(ServerUrls.BIND_THIRD_OAUTH, params.toString());
    }

    /**
     * Removes a third-party binding using the stored token. On code 0 the matching open id is set
     * to empty text and the account is updated. Success broadcasts unbind success, while every
     * broadcasting failure path uses the same bind fail action as binding.
     */
    public void unbindThirdParty(Context context, String requestBody, final String thirdType, final SimpleActionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onFailure();
            }
            this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            return;
        }

        Account account = getCurrentAccount();
        String accessToken = account.getAccessToken();

        EncryptedPostTask task = new EncryptedPostTask(context, new EncryptedPostTask.ResultListener() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isEmpty(data)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("message") && !StringUtils.isEmpty(json.optString("message"))) {
                        ToastUtils.show3(AccountRepository.this.context, json.optString("message"));
                    }
                    // As in bindThirdParty, a non-200 status notifies only the listener and sends
                    // no broadcast.
                    if (json.has("status") && json.optInt("status") != 200) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (json.has("code") && json.getInt("code") == 0) {
                        // A fresh read at reply time, then only the chosen open id is cleared
                        // before updateAccount writes the row.
                        Account account = getCurrentAccount();
                        if (thirdType == "qq") {
                            account.setQqOpenId("");
                        } else if (thirdType == "wx") {
                            account.setWxOpenId("");
                        }
                        updateAccount(account);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // Uses a separate success action from binding, but carries the type in the
                        // same bindType extra.
                        Intent intent2 = new Intent("doudou.action.unbind.success");
                        intent2.putExtra("bindType", thirdType);
                        AccountRepository.this.context.sendBroadcast(intent2);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
                AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailure();
                }
                AccountRepository.this.context.sendBroadcast(new Intent("doudou.action.bind.fail"));
            }
        });

        StringBuilder params = new StringBuilder();
        params.append("access_token=").append(accessToken);
        params.append("&thirdType=").append(thirdType);
        params.append("&appId=").append("43");
        params.append("&v=").append(111);

        task.execute(ServerUrls.UNBIND_THIRD_OAUTH, params.toString());
    }

    /**
     * Rewrites every column of the rows whose memberId equals the account's and returns how many
     * rows changed, 0 when none matched. A null memberId becomes the text null through
     * String.valueOf, which a stored id would match only if it held that same text.
     */
    public int updateAccount(Account account) {
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
        ContentValues newValues = toContentValues(account);
        return resolver.update(accountUri, newValues, "memberId = ?",
                new String[]{String.valueOf(account.getMemberId())});
    }

}
