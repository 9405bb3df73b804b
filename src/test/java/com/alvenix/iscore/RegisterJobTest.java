/*
 * Drives the registration, WeChat binding, password recovery and input checks of the login screens
 * end to end under Robolectric, against a stub SurveyServer started in setUp and stopped in
 * tearDown for each test. Each test starts LoginActivity, clicks through RegisterActivity steps
 * with the shared helpers, and then checks three places: toasts and visible layouts on screen, the
 * server's accounts.json read back with Gson, and the app's local AccountData rows through
 * LitePal. SMS codes are taken from the server's console output by briefly teeing System.out. Code
 * expiry is simulated by shifting the stored send time through reflection.
 */
package com.alvenix.iscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenix.data.AccountData;
import com.alvenix.iscore.wxapi.WXEntryActivity;
import com.alvenix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * Time limit in milliseconds handed to each AppHost wait in this class; 20000 is twenty
     * seconds.
     */
    static final long WAIT = 20000;

    /**
     * Set anew in setUp for each test; ageSmsCode reads its private smsCodes map and holds this
     * object's monitor while changing it.
     */
    SurveyServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServerForApp();
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so the next setUp can start its own server.
        server.stop();
    }

    /**
     * Registers a fresh phone through all three steps (SMS check, password, activation), then
     * checks what the server stored and that the new credentials log in.
     */
    @Test
    public void registerNewAccountActivateAndLogIn() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setRegUser).performClick();
        RegisterActivity reg = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        assertEquals("新用户注册", text(reg, R.id.titleTextView));

        passSmsCheck(reg, "13911112222");
        // After the SMS check the password layout is the one on view.
        assertTrue(shown(reg, R.id.registerLayout));
        setPassword(reg, "abc123");
        // The activation layout appears only after the password submit has been handled, so this
        // waits rather than asserting at once.
        AppHost.waitUntil(() -> shown(reg, R.id.activeLayout), WAIT);
        activate(reg, "王小明", "wxm@example.com");
        // A successful activation finishes the RegisterActivity; the toast is checked only once it
        // is finishing.
        AppHost.waitUntil(reg::isFinishing, WAIT);
        assertTrue(ShadowToast.showedToast("用户激活成功,请登录使用"));

        // accounts.json is keyed by phone number; Gson turns each nested object into a Map and
        // JSON true into Boolean.TRUE, hence the Boolean comparison.
        Map<?, ?> account = (Map<?, ?>) accounts().get("13911112222");
        assertEquals("abc123", account.get("PASSWORD"));
        assertEquals(Boolean.TRUE, account.get("ACTIVE"));
        assertEquals("王小明", ((Map<?, ?>) account.get("PROFILE")).get("NAME"));
        // SEX comes from manCheckBox, which activate always leaves checked.
        assertEquals("男", ((Map<?, ?>) account.get("PROFILE")).get("SEX"));

        // The LoginActivity kept since the start is reused; a successful login starts
        // ProjectActivity from it.
        assertTrue(logIn(login, "13911112222", "abc123") instanceof ProjectActivity);
        // Exactly one local AccountData row for this user after the login.
        assertEquals(1, DataSupport.where("USER = ?", "13911112222").find(AccountData.class).size());
    }

    /**
     * The first WeChat login saves the account with code "-1" and opens the phone binding; an
     * account that left the binding, then the activation, is sent back to each (RegisterStatus 3,
     * then 4) by its next WeChat login; once active it reaches the project list.
     */
    @Test
    public void laterWeChatLoginsFinishBindingAndActivation() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.weiXinloginButton).performClick();
        // The WeChat button's first start is WXEntryActivity; the next start after it is the
        // phone-binding RegisterActivity.
        assertTrue(AppHost.awaitNextStart(WAIT) instanceof WXEntryActivity);
        RegisterActivity first = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        assertEquals("微信用户-绑定手机", text(first, R.id.titleTextView));
        assertTrue(shown(first, R.id.telephoneLayout));
        // The WeChat account id is read from the app's shared preferences and must already be a
        // key in accounts.json.
        String wxUser = SpUtils.getStringSp(login, "sp_webChatUser");
        assertTrue(accounts().containsKey(wxUser));
        assertEquals("-1", DataSupport.where("USER = ?", wxUser).find(AccountData.class).get(0).getCode());
        first.findViewById(R.id.backTextView).performClick();

        login.findViewById(R.id.weiXinloginButton).performClick();
        RegisterActivity bind = (RegisterActivity) confirmLoginStatusDialog("用户登录失败,当前状态: 未绑定手机以及激活");
        assertEquals("微信用户-绑定手机", text(bind, R.id.titleTextView));
        passSmsCheck(bind, "13922223333");
        assertEquals("微信用户-激活", text(bind, R.id.titleTextView));
        // Binding stores the phone as PHONENO inside the WeChat account's own entry.
        assertEquals("13922223333", ((Map<?, ?>) accounts().get(wxUser)).get("PHONENO"));
        bind.findViewById(R.id.backTextView).performClick();

        login.findViewById(R.id.weiXinloginButton).performClick();
        RegisterActivity active = (RegisterActivity) confirmLoginStatusDialog("用户登录失败,当前状态: 未激活");
        assertEquals("微信用户-激活", text(active, R.id.titleTextView));
        activate(active, "李华", "lh@example.com");
        AppHost.waitUntil(active::isFinishing, WAIT);

        login.findViewById(R.id.weiXinloginButton).performClick();
        assertTrue(AppHost.awaitNextStart(WAIT) instanceof ProjectActivity);
        // LASTLOGIN is a nested object in the account entry; LOGINTYPE is compared as the string
        // "1".
        Map<?, ?> last = (Map<?, ?>) ((Map<?, ?>) accounts().get(wxUser)).get("LASTLOGIN");
        assertEquals("1", last.get("LOGINTYPE"));
        // The local code stays "-1" after the account is active and has logged in.
        assertEquals("-1", DataSupport.where("USER = ?", wxUser).find(AccountData.class).get(0).getCode());
    }

    /** A phone registered but left before activation logs in to the activation form (RegisterStatus 1). */
    @Test
    public void registeredButInactiveAccountIsActivatedFromLogin() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setRegUser).performClick();
        RegisterActivity reg = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        passSmsCheck(reg, "13933334444");
        setPassword(reg, "pass99");
        AppHost.waitUntil(() -> shown(reg, R.id.activeLayout), WAIT);
        // Backing out after the password step leaves a registered but unactivated account on the
        // server.
        reg.findViewById(R.id.backTextView).performClick();

        // Called directly, not through logIn, because the next start here follows the status
        // dialog and is collected by confirmLoginStatusDialog.
        AppHost.logIn(login, "13933334444", "pass99");
        RegisterActivity active = (RegisterActivity) confirmLoginStatusDialog("用户登录失败,当前状态: 未激活");
        // The title prefix differs from the WeChat flow's activation title for the same status.
        assertEquals("注册用户-激活", text(active, R.id.titleTextView));
        activate(active, "赵六", "zl@example.com");
        AppHost.waitUntil(active::isFinishing, WAIT);

        // Only the button is clicked; the test relies on the login fields still holding what
        // AppHost.logIn entered.
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(AppHost.awaitNextStart(WAIT) instanceof ProjectActivity);
    }

    /**
     * Recovers the seeded account's password: user id first, then the SMS check on its stored
     * phone, then a new password.
     */
    @Test
    public void findPasswordSetsANewPasswordThatLogsIn() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setFindPwd).performClick();
        RegisterActivity reg = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        assertEquals("找回密码", text(reg, R.id.titleTextView));

        ((EditText) reg.findViewById(R.id.userEditText)).setText(AppHost.SEED_USER);
        // The phone layout shows only once the user lookup has been answered, hence the wait.
        reg.findViewById(R.id.fineUserSubmitButton).performClick();
        AppHost.waitUntil(() -> shown(reg, R.id.telephoneLayout), WAIT);
        EditText phone = reg.findViewById(R.id.telephoneEditText);
        // The phone comes back masked and the field is disabled, so passSmsCheck leaves it as it
        // is.
        assertEquals("138****0000", phone.getText().toString());
        assertFalse(phone.isEnabled());

        // SEED_USER serves here only to match the server's SMS output line for that phone.
        passSmsCheck(reg, AppHost.SEED_USER);
        // The same registerButton saves the new password in this mode; its label is checked here.
        assertEquals("保存", text(reg, R.id.registerButton));
        setPassword(reg, "newPwd7");
        AppHost.waitUntil(reg::isFinishing, WAIT);
        assertTrue(ShadowToast.showedToast("密码修改成功,请登录使用"));

        assertTrue(logIn(login, AppHost.SEED_USER, "newPwd7") instanceof ProjectActivity);
    }

    /** The form refuses bad input with its message, before anything reaches the server. */
    @Test
    public void formChecksRefuseBadInput() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setRegUser).performClick();
        RegisterActivity reg = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        EditText phone = reg.findViewById(R.id.telephoneEditText);

        // Empty, seven-digit and letter-containing numbers must each be refused by both the code
        // request (codeLayout) and the submit button.
        for (String bad : new String[]{"", "1391111", "1391111222a"}) {
            phone.setText(bad);
            reg.findViewById(R.id.codeLayout).performClick();
            assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
            // Clearing the toast record makes each assertion see only the toast from its own
            // click.
            ShadowToast.reset();
            reg.findViewById(R.id.telSubmitButton).performClick();
            assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // A valid number with no code typed passes the number check and is refused for the code
        // instead.
        phone.setText("13944445555");
        reg.findViewById(R.id.telSubmitButton).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        passSmsCheck(reg, "13944445555");
        // Underscore, only four characters, and non-Latin characters: each must be refused even
        // with a matching confirmation.
        for (String bad : new String[]{"abc_12", "ab12", "密码abc123"}) {
            ShadowToast.reset();
            setPassword(reg, bad);
            assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) reg.findViewById(R.id.pwdEditText)).setText("abc123");
        ((EditText) reg.findViewById(R.id.pwdConfirmEditText)).setText("abc124");
        reg.findViewById(R.id.registerButton).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught on the device, so the server still has no account for this phone.
        assertFalse(accounts().containsKey("13944445555"));

        setPassword(reg, "abc123");
        AppHost.waitUntil(() -> shown(reg, R.id.activeLayout), WAIT);
        for (String bad : new String[]{"wxm.example.com", "wxm@example", "wxm@@example.com"}) {
            ShadowToast.reset();
            activate(reg, "王小明", bad);
            assertEquals("邮箱输入不正确", ShadowToast.getTextOfLatestToast());
        }
        // Gives pending work 100 ms so any request started by the clicks above could complete
        // before the checks.
        AppHost.letTimePass(100);
        assertFalse(reg.isFinishing());
        // The password step created the account with ACTIVE false, and none of the refused emails
        // changed it.
        assertEquals(Boolean.FALSE, ((Map<?, ?>) accounts().get("13944445555")).get("ACTIVE"));
    }

    /** A wrong code and an expired code each keep the user on the phone step with its message. */
    @Test
    public void wrongOrExpiredCodeIsRefused() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.setRegUser).performClick();
        RegisterActivity reg = (RegisterActivity) AppHost.awaitNextStart(WAIT);
        ((EditText) reg.findViewById(R.id.telephoneEditText)).setText("13955556666");
        // Requesting the code also sets the server's smsCodes entry for this phone that ageSmsCode
        // changes later.
        String code = requestSmsCode(reg, "13955556666");

        ShadowToast.reset();
        // The wrong code only has to differ from the real one: a real 000000 gives 111111, any
        // other real code gives 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) reg.findViewById(R.id.securityEditText)).setText(wrong);
        reg.findViewById(R.id.telSubmitButton).performClick();
        AppHost.waitUntil(() -> ShadowToast.showedToast("后台处理失败"), WAIT);
        // A refused code keeps the phone layout up and the password layout hidden.
        assertTrue(shown(reg, R.id.telephoneLayout));
        assertFalse(shown(reg, R.id.registerLayout));

        // five minutes and more pass before the right code is typed
        ageSmsCode("13955556666", 6 * 60 * 1000L);
        ShadowToast.reset();
        ((EditText) reg.findViewById(R.id.securityEditText)).setText(code);
        reg.findViewById(R.id.telSubmitButton).performClick();
        AppHost.waitUntil(() -> ShadowToast.showedToast("验证码已失效,请重新获取"), WAIT);
        assertTrue(shown(reg, R.id.telephoneLayout));
        assertFalse(shown(reg, R.id.registerLayout));
    }

    // ------------------------------------------------------------------ helpers

    /** The user asks for the SMS code and reads it, as the server "sends" it, from its output. */
    private String requestSmsCode(RegisterActivity reg, String phone) {
        // Output to System.out keeps going to the real console and is also copied into seen;
        // autoflush pushes each println straight through.
        PrintStream original = System.out;
        final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                original.write(b);
                seen.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                seen.write(b, off, len);
            }
        }, true));
        // The phone goes into the pattern as it stands, which needs no escaping for digits; group
        // 1 is the digits after the colon.
        final Pattern sms = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        // One-element array so the lambda can store what it finds.
        final String[] code = new String[1];
        try {
            reg.findViewById(R.id.codeLayout).performClick();
            AppHost.waitUntil(() -> {
                Matcher m;
                // ByteArrayOutputStream's write methods and toByteArray lock seen too, so the copy
                // never holds half a write.
                synchronized (seen) {
                    m = sms.matcher(new String(seen.toByteArray(), StandardCharsets.UTF_8));
                }
                // Until the line for this phone appears, code stays null and the wait keeps
                // polling the whole capture.
                if (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }, WAIT);
        } finally {
            // Restored in finally so a failed wait does not leave System.out redirected for later
            // tests.
            System.setOut(original);
        }
        // The code can be printed before the app shows its toast, so the toast is awaited
        // separately before returning.
        AppHost.waitUntil(() -> ShadowToast.showedToast("验证码已下发,请注意接收手机信息"), WAIT);
        return code[0];
    }

    /** Phone step: asks for the code, types it and submits; waits until the phone step closes. */
    private void passSmsCheck(RegisterActivity reg, String phone) {
        EditText phoneEdit = reg.findViewById(R.id.telephoneEditText);
        // In password recovery the field is disabled and holds the masked number; the phone
        // argument is then used only to find the SMS line.
        if (phoneEdit.isEnabled()) {
            phoneEdit.setText(phone);
        }
        String code = requestSmsCode(reg, phone);
        ((EditText) reg.findViewById(R.id.securityEditText)).setText(code);
        reg.findViewById(R.id.telSubmitButton).performClick();
        // A passed check hides telephoneLayout; a refused code leaves it shown and this condition
        // never becomes true.
        AppHost.waitUntil(() -> !shown(reg, R.id.telephoneLayout), WAIT);
    }

    /**
     * Types the same value twice, so only the password rules can refuse it; waiting for or
     * checking the result is left to the caller.
     */
    private void setPassword(RegisterActivity reg, String pwd) {
        ((EditText) reg.findViewById(R.id.pwdEditText)).setText(pwd);
        ((EditText) reg.findViewById(R.id.pwdConfirmEditText)).setText(pwd);
        reg.findViewById(R.id.registerButton).performClick();
    }

    private void activate(RegisterActivity reg, String name, String email) {
        ((EditText) reg.findViewById(R.id.nameEditText)).setText(name);
        // performClick toggles the box, so it is clicked only when unchecked, leaving the male
        // option checked either way.
        if (!((android.widget.CheckBox) reg.findViewById(R.id.manCheckBox)).isChecked()) {
            reg.findViewById(R.id.manCheckBox).performClick();
        }
        ((EditText) reg.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) reg.findViewById(R.id.addressEditText)).setText("示例路2号");
        ((EditText) reg.findViewById(R.id.qqEditText)).setText("12345");
        ((EditText) reg.findViewById(R.id.webCharEditText)).setText("wx_abc");
        // The caller waits for the activity to finish or checks the refusal toast.
        reg.findViewById(R.id.activeButton).performClick();
    }

    /**
     * Returns the next activity started after the login, which is ProjectActivity when it
     * succeeds.
     */
    private Activity logIn(LoginActivity login, String user, String pwd) {
        AppHost.logIn(login, user, pwd);
        return AppHost.awaitNextStart(WAIT);
    }

    /** Waits for the login's RegisterStatus dialog, checks its message, presses 确定. */
    private Activity confirmLoginStatusDialog(String message) throws Exception {
        // ProgressDialog is an AlertDialog subclass, so a progress dialog would otherwise match;
        // only a showing non-progress dialog ends the wait.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), WAIT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is framed by a newline on each side.
        assertEquals("\n" + message + "\n", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The confirm button sits in the negative slot.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return AppHost.awaitNextStart(WAIT);
    }

    private static boolean shown(Activity a, int id) {
        // A view id missing from the activity's layout gives null here and the call fails.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The server's accounts.json, as its data folder holds it. */
    private Map<?, ?> accounts() throws Exception {
        // Read fresh on each call, so it reflects the file as it is after the latest request.
        String json = AppHost.read(new File(AppHost.serverData(), "accounts.json"));
        return new com.google.gson.Gson().fromJson(json, Map.class);
    }

    /** Time passes on the server's clock for the code it sent to this phone. */
    @SuppressWarnings("unchecked")
    private void ageSmsCode(String phone, long ms) throws Exception {
        // smsCodes is private to SurveyServer and maps each phone to a map whose TIME holds the
        // send time.
        Field f = SurveyServer.class.getDeclaredField("smsCodes");
        f.setAccessible(true);
        synchronized (server) {
            Map<String, Object> s = ((Map<String, Map<String, Object>>) f.get(server)).get(phone);
            // Moves the send time back by ms: 6 * 60 * 1000 is 360000, so a code sent at T reads
            // as sent at T minus six minutes.
            s.put("TIME", ((Number) s.get("TIME")).longValue() - ms);
        }
    }
}
