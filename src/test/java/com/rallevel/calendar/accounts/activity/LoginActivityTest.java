/*
 * Drives LoginActivity through its real screens under Robolectric, while the StubServer class rule
 * answers the member calls and keeps the SMS codes it issues in server.smsCodes. Each test clicks
 * views by id, types with type, and then waits with await. await alternates sleeping and draining
 * the main looper, so replies posted back to the UI get to run before the next step. Codes are
 * never guessed: a test either reads the one the server stored for the phone or puts one there
 * itself before the app uses it.
 */
package com.rallevel.calendar.accounts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.MainlandLoginView;
import com.rallevel.calendar.stub.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Logging in, registering and finding the password on LoginActivity, against the stand-in member API. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Polls up to 100 times, 100 ms apart, so it gives up after about 10 s; on timeout it simply
     * returns, which is why each call is followed by an assertion. The condition is checked before
     * each sleep, so a condition that is already true costs no wait and no looper drain.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling the main looper runs whatever background work posted, such as toasts and
            // finish calls; without it those conditions would never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Looks the view up on the given activity and casts it, so the id must name a TextView or one
     * of its subclasses; an id missing from the layout fails with a NullPointerException.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void smsLoginFromTheSettingsTabFillsTheMemberPage() throws Exception {
        // The settings tab, the login dialog and the login screen are reached the way a user
        // reaches them, so the name checked on the tab at the end comes from this same MainTab
        // instance.
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        // The row's click goes through ButterKnife, whose static debounce is re-armed by a post
        // that Robolectric drops when an earlier test ends right after such a click.
        Field armed = DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.set(null, true);
        main.findViewById(R.id.user_edit_layout).performClick();
        // The dialog's button starts LoginActivity through the main tab, so the started intent is
        // taken from the tab's shadow and used to build the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.login_reg).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        String phone = "13800138001";
        type(login, R.id.login_qaet_account, phone);
        login.findViewById(R.id.captcha_send_click).performClick();
        // The send button only triggers a request; the test waits until the server has stored a
        // code for this phone before going on.
        await(() -> server.smsCodes.containsKey(phone));
        ((CheckBox) login.findViewById(R.id.login_license_check)).setChecked(true);
        // A wrong code comes first: the test relies on the issued code differing from 000000 and
        // expects the error toast rather than a finished screen.
        type(login, R.id.code, "000000");
        login.findViewById(R.id.login_click).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // The code the server issued; with it the screen finishes with RESULT_OK.
        type(login, R.id.code, server.smsCodes.get(phone));
        login.findViewById(R.id.login_click).performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The default nickname asserted here ends in 8001, the last four digits of the phone typed
        // above.
        assertEquals("用户8001", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        // Now that a member is logged in, the same row starts MemberInfoActivity directly instead
        // of showing the dialog.
        main.findViewById(R.id.user_edit_layout).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberInfoActivity.class.getName(), intent.getComponent().getClassName());
        MemberInfoActivity member = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        TextView nick = member.findViewById(R.id.nick_layout).findViewById(R.id.content_text);
        TextView mobile = member.findViewById(R.id.phone_psw_layout).findViewById(R.id.more_item_right_first_text);
        // The member page fills its fields after loading, so the test waits for the phone text
        // before reading both views.
        await(() -> phone.equals(mobile.getText().toString()));
        assertEquals("用户8001", nick.getText().toString());
        assertEquals(phone, mobile.getText().toString());
        assertTrue(AccountRepository.isLoggedIn(member));
    }

    /**
     * The static flag is set before setup so the activity is built with it false; tests using this
     * helper build LoginActivity without an intent.
     */
    private LoginActivity openLogin() {
        MainlandLoginView.loginEnabled = false;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void registerByPhoneThenItLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // Switches to registration; the register fields below belong to the same activity.
        login.findViewById(R.id.login_register).performClick();
        String phone = "13800138003";
        type(login, R.id.register_down_sms_phone, phone);
        ((CheckBox) login.findViewById(R.id.register_down_sms_license_check)).setChecked(true);
        login.findViewById(R.id.register_down_sms_click).performClick();
        // The captcha field only shows once the code request has succeeded, and by then the server
        // holds the code read on the next line.
        await(() -> login.findViewById(R.id.accounts_register_down_sms_captcha_layout).isShown());
        type(login, R.id.register_down_sms_captcha_text, server.smsCodes.get(phone));
        type(login, R.id.register_down_sms_password, "abc12345");
        login.findViewById(R.id.register_down_sms_submit).performClick();
        await(login::isFinishing);
        // Registering also logs the new member in, as the repository's current account shows.
        assertEquals(phone, new AccountRepository(login).getCurrentAccount().getMobile());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        String phone = "13800138004";
        // Seeding the code lets register succeed with 112233 without going through the app's send
        // step.
        server.smsCodes.put(phone, "112233");
        boolean[] registered = {false};
        new AccountRepository(RuntimeEnvironment.getApplication()).register(phone, "112233", "old12345", null, new SimpleActionListener() {
            @Override public void onSuccess() { registered[0] = true; }
            @Override public void onFailure() { }
        });
        await(() -> registered[0]);
        // With it removed, the code read at step 2 can only be one that the find-password flow
        // requested.
        server.smsCodes.remove(phone);

        LoginActivity login = openLogin();
        login.findViewById(R.id.login_type_switch).performClick();
        type(login, R.id.login_qaet_account, phone);
        // The account typed on the login screen carries into find password, and the next button
        // requests a code for it.
        login.findViewById(R.id.login_forget_password).performClick();
        login.findViewById(R.id.findpwd_by_mobile_next).performClick();
        await(() -> login.findViewById(R.id.accounts_findpwd_step2_layout).isShown());
        type(login, R.id.findpwd_by_mobile_captcha_text, server.smsCodes.get(phone));
        login.findViewById(R.id.findpwd_by_mobile_captcha_next).performClick();
        await(() -> login.findViewById(R.id.accounts_findpwd_step3_layout).isShown());
        type(login, R.id.findpwd_by_mobile_password, "new12345");
        login.findViewById(R.id.findpwd_by_mobile_save).performClick();
        // Saving the new password returns to the login layout with the account still filled in,
        // which the next assertion checks.
        await(() -> login.findViewById(R.id.accounts_login).isShown());

        assertEquals(phone, ((TextView) login.findViewById(R.id.login_qaet_account)).getText().toString());
        type(login, R.id.login_password, "new12345");
        ((CheckBox) login.findViewById(R.id.login_license_check)).setChecked(true);
        login.findViewById(R.id.login_click).performClick();
        await(login::isFinishing);
        assertTrue(AccountRepository.isLoggedIn(login));
    }

    /** The user agreement's links to its own site stay in the page; links to other sites open in the browser. */
    @Test
    public void agreementPageOpensOtherSitesInTheBrowser() {
        LoginActivity login = openLogin();
        AccountDialogUtils.openUserAgreement(login);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A URL on the agreement's own host is loaded in the same WebView, so it becomes the last
        // loaded URL.
        client.shouldOverrideUrlLoading(web, "https://www.calendar.example/agreement/privacy.html");
        assertEquals("https://www.calendar.example/agreement/privacy.html", shadowOf(web).getLastLoadedUrl());
        // A URL on another host leaves the WebView's last loaded URL unchanged and instead starts
        // an ACTION_VIEW intent carrying that URL.
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals("https://www.calendar.example/agreement/privacy.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/page", browser.getDataString());
    }
}
