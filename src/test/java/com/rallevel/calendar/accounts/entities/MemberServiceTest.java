package com.rallevel.calendar.accounts.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The member API of the stand-in server through AccountRepository: SMS login, member page, nickname. */
@RunWith(RobolectricTestRunner.class)
public class MemberServiceTest {
    @ClassRule public static final StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountRepository repository = new AccountRepository(context);
    private String outcome;

    private final SimpleActionListener listener = new SimpleActionListener() {
        @Override public void onSuccess() { outcome = "success"; }
        @Override public void onFailure() { outcome = "failure"; }
    };

    private final AccountActionListener loaded = new AccountActionListener() {
        @Override public void onStart() { outcome = "failure"; }
        @Override public void onAccountReady(Account account) { outcome = "success"; }
        @Override public void onFinish() { outcome = "unauthorized"; }
    };

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String call(Runnable request) throws InterruptedException {
        outcome = null;
        request.run();
        await(() -> outcome != null);
        return outcome;
    }

    @Test
    public void logInBySmsCodeThenFillTheMemberPageAndRename() throws Exception {
        assertEquals("success", call(() -> repository.sendSmsCode("13800138000", listener)));
        assertEquals("failure", call(() -> repository.login("13800138000", "", null, "000000", "sms", listener)));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        String code = server.smsCodes.get("13800138000");
        assertEquals("success", call(() -> repository.login("13800138000", "", null, code, "sms", listener)));
        assertEquals("success", call(() -> repository.loadAccount(loaded)));
        Account account = repository.getCurrentAccount();
        assertEquals("13800138000", account.getMobile());
        assertEquals("用户8000", account.getNickname());
        assertFalse(account.getMemberId().isEmpty());

        String body = "access_token=" + account.getAccessToken() + "&nickname=小豆&appId=43";
        assertEquals("success", call(() -> repository.saveMemberInfo(body, listener)));
        assertEquals("success", call(() -> repository.loadAccount(loaded)));
        assertEquals("小豆", repository.getCurrentAccount().getNickname());
    }
}
