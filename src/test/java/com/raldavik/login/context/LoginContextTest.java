/*
 * Drives the login SDK's screens end to end. Each test opens a page from a FeedBackActivity
 * through LoginContext.startActivity, types and taps through Start.perform, and waits with until
 * for toasts or a finishing screen. setUp registers an observer that records each callback as a
 * string in told, so tests can check both order and count. Login state is checked three ways: the
 * observer, PreferenceProvider's stored fields, and the code from checkLoginStatus.
 */
package com.raldavik.login.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.melteno.garsabex.activity.FeedBackActivity;
import com.melteno.garsabex.provider.PreferenceProvider;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;
import com.raldavik.login.R;
import com.raldavik.login.mcaptcha.LoginByCaptchaActivity;
import com.raldavik.login.mpwdlogin.LoginByPwdActivity;
import com.raldavik.login.mpwdreset.PwdResetActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The login SDK as the app opens it (LoginContext.startActivity from its activities) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginContextTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * One Start drives each test; its top() gives the activity in front, which the helpers treat
     * as the screen under test.
     */
    private final Start app = new Start().quiet();
    private final List<String> told = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private Context context;
    private String captcha;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
        Properties settings = new Properties();
        // The accepted captcha is read from the properties file whose path the stub.settings
        // system property gives; setUp fails if that property or file is missing.
        try (InputStream in = new FileInputStream(System.getProperty("stub.settings"))) {
            settings.load(in);
        }
        captcha = settings.getProperty("stubserver.captcha");
        LoginContext.getInstance(context).registerLoginStatusObserver(new LoginContext.LoginStatusObserver() {
            public void loginSuccess(String message, List<String> cookies) {
                // Only the cookie list is recorded, so tests can check for a sid cookie without
                // depending on its value.
                told.add("success " + cookies);
            }

            public void loginFail() {
                told.add("fail");
            }

            public void logout() {
                told.add("logout");
            }

            public void cancel() {
                told.add("cancel");
            }
        });
    }

    @Test
    public void captchaLoginKeepsTheUserAndTellsTheObserversAndLogoutEndsTheSession() throws Exception {
        Activity screen = open(new GetByCaptcha(), new Bundle());
        assertTrue(screen instanceof LoginByCaptchaActivity);
        loginByCaptcha("13800000000", captcha);

        assertTrue(screen.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, told.size());
        assertTrue(told.get(0), told.get(0).startsWith("success [sid="));
        PreferenceProvider preferences = PreferenceProvider.instance(context);
        assertTrue(preferences.getIsLogin());
        assertEquals("13800000000", preferences.getMobile());
        assertEquals("1", preferences.getUserId());
        assertEquals("Ann", preferences.getUserNick());
        assertEquals(LoginErrorCode.SUCCESS.getValue(), loginStatus());

        // The app's logout: the server ends the session, then the observers are told.
        LoginContext.getInstance(context).logout("buyer", new LoginCallback() {
            public void loginStatus(String response, int code) {
                answers.add(code);
                // The local logout runs only after the server answers, and it is what tells the
                // observers; so logout lands second in told.
                LoginContext.getInstance(context).logout(null, false);
            }
        });
        until(() -> !answers.isEmpty());
        assertEquals(LoginErrorCode.SUCCESS.getValue(), answers.get(0));
        assertEquals("logout", told.get(1));
        assertTrue(LoginContext.getInstance(context).getCookies().isEmpty());
        assertEquals(LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue(), loginStatus());
    }

    @Test
    public void aWrongCaptchaIsRefusedWithTheMessageShownAndNobodyLoggedIn() throws Exception {
        Activity screen = open(new GetByCaptcha(), new Bundle());
        // Picks a code that differs from the accepted one whatever the settings hold: 8888 when
        // the accepted code is 9999, otherwise 9999.
        loginByCaptcha("13800000000", captcha.equals("9999") ? "8888" : "9999");

        assertFalse(screen.isFinishing());
        assertEquals("wrong or expired verification code", ShadowToast.getTextOfLatestToast());
        assertEquals("[fail]", told.toString());
        assertFalse(PreferenceProvider.instance(context).getIsLogin());
        assertEquals(LoginErrorCode.USER_NOT_LOGIN_ERROR.getValue(), loginStatus());
    }

    @Test
    public void aPasswordSetOnTheModifyPageLogsInOnThePasswordPage() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("mobile", "13700000007");
        // The modify page needs a logged-in account, so the test logs in by captcha first. It then
        // clears told so later checks see only the password login.
        open(new GetByCaptcha(), new Bundle());
        loginByCaptcha("13700000007", captcha);
        told.clear();

        Activity screen = open(new GetPwdModify(), bundle);
        assertTrue(screen instanceof PwdResetActivity);
        // Modify mode: the account's mobile is filled in and can't be typed over.
        EditText mobile = (EditText) screen.findViewById(R.id.mobile_edit);
        // The bundle's mobile shows grouped 3-4-4 with spaces, and TYPE_NULL input keeps it from
        // being typed over.
        assertEquals("137 0000 0007", mobile.getText().toString());
        assertEquals(InputType.TYPE_NULL, mobile.getInputType());
        app.perform("click=send_verify_code_btn");
        app.perform("type=verify_code_edit:" + captcha);
        app.perform("type=pwd_edit:garden42");
        app.perform("click=commit_btn");
        until(screen::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        LoginContext.getInstance(context).logout(null, new LoginCallback() {
            public void loginStatus(String response, int code) {
                answers.add(code);
            }
        });
        // Waiting for the logout answer before reopening the login page makes the password login
        // start from a logged-out state.
        until(() -> !answers.isEmpty());
        open(new GetByCaptcha(), new Bundle());
        app.perform("type=mobile_edit:13700000007");
        app.perform("click=login_by_pwd_tv");
        Activity pwdPage = app.top();
        assertTrue(pwdPage instanceof LoginByPwdActivity);
        // No mobile is typed on the password page; the test relies on the one typed on the captcha
        // page.
        app.perform("type=pwd_edit:garden42");
        app.perform("click=commit_btn");
        until(pwdPage::isFinishing);
        // Exactly one success after the clear shows that the password login, not the earlier
        // captcha login, produced it.
        assertTrue(told.toString(), told.size() == 1 && told.get(0).startsWith("success [sid="));
        assertEquals("13700000007", PreferenceProvider.instance(context).getMobile());
    }

    /** Opens a login SDK page from an app activity as the app's screens do. */
    private Activity open(GetActivity page, Bundle bundle) throws Exception {
        // A real app activity is built and set up so the SDK is launched from it. settle lets the
        // started page be created before top() is read.
        Activity from = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        LoginContext.getInstance(from).startActivity(from, page, bundle);
        app.settle(100);
        return app.top();
    }

    /** Types the mobile, taps send code, types the code and taps commit, as a user does on the captcha page. */
    private void loginByCaptcha(String mobile, String code) throws Exception {
        final Activity screen = app.top();
        // The count before these steps: the send-code toast makes it toasts + 1, and a further
        // toast such as a refusal makes it toasts + 2.
        final int toasts = ShadowToast.shownToastCount();
        app.perform("type=mobile_edit:" + mobile);
        app.perform("click=send_verify_code_btn");
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        app.perform("type=verify_code_edit:" + code);
        app.perform("click=commit_btn");
        // Either outcome ends the wait: success finishes the screen, a refusal shows another
        // toast. until gives up silently, so the caller's assertions catch a hang.
        until(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts + 1);
    }

    private int loginStatus() throws Exception {
        // The list carries the code out of the asynchronous callback; get(0) throws if no answer
        // came within until's limit.
        final List<Integer> codes = new ArrayList<>();
        LoginContext.getInstance(context).checkLoginStatus(new LoginCallback() {
            public void loginStatus(String response, int code) {
                codes.add(code);
            }
        });
        until(() -> !codes.isEmpty());
        return codes.get(0);
    }

    private void until(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds of settle time; returns without failing
        // when the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            app.settle(50);
        }
    }
}
