/*
 * Checks each edit on MemberInfoActivity end to end. A helper logs a member in through
 * AccountRepository, waits until the account is loaded, then builds the member page and waits for
 * it to fill. For each row the test clicks it, takes the started intent from the page's shadow,
 * builds that screen and drives it; returnResult then waits for the screen to finish and delivers
 * its result back to the page, as the system would. Assertions read both the page's views and the
 * repository's current account, so each edit must reach both. Each test logs in with its own phone
 * number.
 */
package com.rallevel.calendar.accounts.activity;

import static com.rallevel.calendar.accounts.activity.LoginActivityTest.await;
import static com.rallevel.calendar.accounts.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.ServerUrls;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/** The member page's edits, each through its own screen and the stand-in member API. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoActivityTest {
    /**
     * One server for the whole test class; the tests below read and write its smsCodes map and
     * read its requests list.
     */
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Holds no activity, so it can log in before the member page exists and read the current
     * account afterwards.
     */
    private final AccountRepository accounts = new AccountRepository(RuntimeEnvironment.getApplication());
    /**
     * Set by openMemberPage; the open, returnResult and text helpers all act on it, so each test
     * must open the page first.
     */
    private MemberInfoActivity member;

    /**
     * Seeds the server with code 135790 for this phone, then logs in by SMS with that same code.
     */
    private void openMemberPage(String phone) throws Exception {
        server.smsCodes.put(phone, "135790");
        openMemberPage(phone, "135790", "sms");
    }

    /** Logs a member in (a new one is made) and opens the member page the way the settings row does. */
    private void openMemberPage(String user, String code, String authType) throws Exception {
        boolean[] done = {false};
        // Logs in with an empty password plus a code and an auth type. The account is loaded only
        // after login succeeds, and done turns true only when onAccountReady fires.
        accounts.login(user, "", null, code, authType, new SimpleActionListener() {
            @Override public void onSuccess() {
                accounts.loadAccount(new AccountActionListener() {
                    @Override public void onStart() { }
                    @Override public void onAccountReady(Account account) { done[0] = true; }
                    @Override public void onFinish() { }
                });
            }
            // A failed login leaves done false, so await runs out after about 10 s rather than
            // failing at once.
            @Override public void onFailure() { }
        });
        await(() -> done[0]);
        member = Robolectric.buildActivity(MemberInfoActivity.class).setup().get();
        // The account row's text is filled asynchronously; while it is empty the page has not yet
        // loaded the member.
        await(() -> !text(R.id.account_layout, R.id.content_text).isEmpty());
    }

    /** Clicks a row of the member page and starts the screen it asks for. */
    private <T extends Activity> T open(View row, Class<T> screen) {
        row.performClick();
        Intent intent = shadowOf(member).getNextStartedActivity();
        // Fails early if the row started some other screen; the screen is then built from that
        // very intent, so its extras arrive as sent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to close and hands its result back to the member page. */
    private void returnResult(Activity screen, int requestCode) throws Exception {
        await(screen::isFinishing);
        // The request intent is rebuilt from the screen's class so the page can match it to the
        // request it made; requestCode is used only in the failure message.
        shadowOf(member).receiveResult(new Intent(screen, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result code is checked after delivery, so a failed screen still hands its result to
        // the page before the test stops.
        assertTrue("request " + requestCode, shadowOf(screen).getResultCode() == Activity.RESULT_OK);
    }

    /**
     * Reads a child view inside a row, because several rows reuse the same child ids, such as
     * content_text.
     */
    private String text(int row, int id) {
        return ((TextView) member.findViewById(row).findViewById(id)).getText().toString();
    }

    @Test
    public void changeTheNickname() throws Exception {
        openMemberPage("13900139001");
        NickActivity nick = open(member.findViewById(R.id.nick_layout), NickActivity.class);
        type(nick, R.id.name, "小豆豆");
        nick.findViewById(R.id.confirm_layout).performClick();
        returnResult(nick, 1);
        assertEquals("小豆豆", text(R.id.nick_layout, R.id.content_text));
        assertEquals("小豆豆", accounts.getCurrentAccount().getNickname());
    }

    @Test
    public void chooseTheSex() throws Exception {
        openMemberPage("13900139002");
        member.findViewById(R.id.sex_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.female_layout).performClick();
        dialog.findViewById(R.id.confirm_layout).performClick();
        // The chosen sex is saved in the background; female is stored as 1, and the page shows it
        // as 女.
        await(() -> accounts.getCurrentAccount().getSex() == 1);
        assertEquals("女", text(R.id.sex_layout, R.id.sex_type));
    }

    @Test
    public void pickAHeadPortrait() throws Exception {
        openMemberPage("13900139003");
        ModifyHeadPortraitActivity head = open(member.findViewById(R.id.logo_layout), ModifyHeadPortraitActivity.class);
        head.findViewById(R.id.change_photo).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // A RecyclerView adds no child views until it is measured and laid out; laying it out at
        // 500 by 500 is what makes getChildAt(2) return a view.
        grid.measure(0, 0);
        grid.layout(0, 0, 500, 500);
        // Clicks the third cell; the icon name asserted below, account_head_portrait4, is the one
        // that cell selects.
        grid.getChildAt(2).performClick();
        picker.findViewById(R.id.save_head_portrait).performClick();
        returnResult(head, 5);
        assertEquals("account_head_portrait4", accounts.getCurrentAccount().getIconUrl());
        // A fresh MainTab shows the saved portrait in the settings tab, built from the drawable of
        // the same name.
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        ImageView settingsHead = main.findViewById(R.id.head_portrait);
        assertEquals(R.drawable.account_head_portrait4, shadowOf(settingsHead.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nameTheNewAccountOnce() throws Exception {
        openMemberPage("13900139004");
        AccountReset reset = open(member.findViewById(R.id.account_layout), AccountReset.class);
        ((TextView) reset.findViewById(R.id.account_layout).findViewById(R.id.input_text)).setText("doudou2026");
        reset.findViewById(R.id.confirm_layout).performClick();
        returnResult(reset, 3);
        assertEquals("doudou2026", text(R.id.account_layout, R.id.content_text));
        // Naming the account clears the new-created flag.
        assertFalse(accounts.getCurrentAccount().isNewCreated());
    }

    /**
     * Opens the password screen from the lower half of the phone-and-password row, fills the old,
     * new and confirm fields, and waits for RESULT_OK.
     */
    private void changePassword(String old, String next) throws Exception {
        View row = member.findViewById(R.id.phone_psw_layout).findViewById(R.id.bottom_layout);
        ModifyPasswordActivity password = open(row, ModifyPasswordActivity.class);
        ((TextView) password.findViewById(R.id.old_pwd_layout).findViewById(R.id.input_text)).setText(old);
        ((TextView) password.findViewById(R.id.new_pwd_layout).findViewById(R.id.input_text)).setText(next);
        ((TextView) password.findViewById(R.id.confirm_pwd_layout).findViewById(R.id.input_text)).setText(next);
        password.findViewById(R.id.confirm_layout).performClick();
        returnResult(password, 6);
    }

    @Test
    public void setThePasswordThenChangeIt() throws Exception {
        openMemberPage("13900139005");
        // The first change goes through with an empty old password for a member made by SMS.
        changePassword("", "abc12345");
        // Once a password exists, the row's label reads 修改密码, and the second change must give the
        // old password.
        assertEquals("修改密码", text(R.id.phone_psw_layout, R.id.more_item_bottom_text));
        changePassword("abc12345", "xyz67890");
    }

    @Test
    public void logOut() throws Exception {
        openMemberPage("13900139006");
        // The save_layout row asks for confirmation in a dialog before logging out.
        member.findViewById(R.id.save_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(member::isFinishing);
        assertFalse(AccountRepository.isLoggedIn(member));
        // The logout must also reach the server, not only clear the local account.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/auth/api/logout")));
    }

    @Test
    public void cancelTheAccountOnItsPage() throws Exception {
        openMemberPage("13900139007");
        AccountSettingActivity setting = open(member.findViewById(R.id.setting_layout), AccountSettingActivity.class);
        setting.findViewById(R.id.logout_aggrement_layout).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        // The cancellation page's URL carries a key query parameter after ServerUrls.LOGOUT_PAGE.
        assertTrue(page.getStringExtra("KEY_URL").startsWith(ServerUrls.LOGOUT_PAGE + "?key="));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // What the page's confirm button does (no JavaScript runs here): the stand-in's cancel, then the bridge.
        URL cancelUrl = new URL(page.getStringExtra("KEY_URL").replace("logoutPage", "cancel"));
        HttpURLConnection cancel = (HttpURLConnection) cancelUrl.openConnection();
        cancel.setRequestMethod("POST");
        assertEquals(200, cancel.getResponseCode());
        // The page's JavaScript bridge is registered on the WebView under the name AndroidWebView,
        // and the test finds it through the shadow.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("AndroidWebView");
        Method call = bridge.getClass().getMethod("callAndroidAction", String.class);
        // setAccessible lets the test call the bridge method even if the bridge class is not
        // public.
        call.setAccessible(true);
        // Action 1 makes the web screen finish at once, as the next assertion checks.
        call.invoke(bridge, "1");
        assertTrue(web.isFinishing());
        // The web screen's result goes to the setting screen, which then finishes with RESULT_OK
        // for the member page.
        shadowOf(setting).receiveResult(page, shadowOf(web).getResultCode(), null);
        returnResult(setting, 7);
        assertFalse(AccountRepository.isLoggedIn(member));
        openMemberPage("13900139007");
        // Logging in again with the same phone after cancellation yields a member marked
        // new-created.
        assertTrue(accounts.getCurrentAccount().isNewCreated());
    }

    private void sendCodeTo(Activity screen, String phone, int button, int codeField) throws Exception {
        // The old code is removed first, so the await below can only pass on a code sent by this
        // click.
        server.smsCodes.remove(phone);
        screen.findViewById(button).performClick();
        await(() -> server.smsCodes.containsKey(phone));
        type(screen, codeField, server.smsCodes.get(phone));
    }

    @Test
    public void changeThePhoneWithCodesToTheOldAndTheNew() throws Exception {
        openMemberPage("13900139008");
        View row = member.findViewById(R.id.phone_psw_layout).findViewById(R.id.top_layout);
        ModifyPhoneNumActivity change = open(row, ModifyPhoneNumActivity.class);
        // The first code goes to the current phone; the new-phone field shows only after that code
        // is accepted.
        sendCodeTo(change, "13900139008", R.id.verification_btn, R.id.verification_code);
        change.findViewById(R.id.modify_phone_ok_btn).performClick();
        await(() -> change.findViewById(R.id.new_phone_layout).isShown());
        type(change, R.id.new_phone, "13900139018");
        // The second code goes to the new number; confirming it finishes the screen, and the
        // member page then shows the new phone.
        sendCodeTo(change, "13900139018", R.id.verification_btn, R.id.verification_code);
        change.findViewById(R.id.modify_phone_ok_btn).performClick();
        await(change::isFinishing);
        await(() -> "13900139018".equals(text(R.id.phone_psw_layout, R.id.more_item_right_first_text)));
        assertEquals("13900139018", accounts.getCurrentAccount().getMobile());
    }

    @Test
    public void backAfterSendingACodeAsksBeforeLeaving() throws Exception {
        openMemberPage("13900139010");
        View row = member.findViewById(R.id.phone_psw_layout).findViewById(R.id.top_layout);
        ModifyPhoneNumActivity change = open(row, ModifyPhoneNumActivity.class);
        sendCodeTo(change, "13900139010", R.id.verification_btn, R.id.verification_code);
        // Both the down and the up events are sent, as a real back press delivers them.
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Because a code was sent, back shows a confirmation dialog instead of finishing the
        // screen.
        assertFalse(change.isFinishing());
        // Confirming the dialog is what finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(change.isFinishing());
    }

    @Test
    public void bindAPhoneToAWeChatMember() throws Exception {
        // Logs in with the wxLogin auth type and no phone; for such a member the top row opens
        // BindPhoneActivity.
        openMemberPage("wx-union-9", "", "wxLogin");
        View row = member.findViewById(R.id.phone_psw_layout).findViewById(R.id.top_layout);
        BindPhoneActivity bind = open(row, BindPhoneActivity.class);
        type(bind, R.id.findpwd_by_mobile_text, "13900139009");
        sendCodeTo(bind, "13900139009", R.id.findpwd_by_mobile_captcha_click, R.id.findpwd_by_mobile_captcha_text);
        bind.findViewById(R.id.findpwd_by_mobile_next).performClick();
        await(bind::isFinishing);
        await(() -> "13900139009".equals(text(R.id.phone_psw_layout, R.id.more_item_right_first_text)));
        // Once a phone is bound, the top row's label becomes 更换手机.
        assertEquals("更换手机", text(R.id.phone_psw_layout, R.id.more_item_top_text));
    }
}
