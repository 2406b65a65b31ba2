/*
 * Feeds raw bodies straight into JsonCallback and records which ResponseCallback method fires,
 * with its code and message. The server runs for the whole class because the re-login path talks
 * to CloudServer. A ret of -22 opens LoginOrRegisterActivity when signed out, or signs in again
 * when an account is stored.
 */
package com.cydavo.home.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.api.AccountApi;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.standin.CloudServer;
import com.cydavo.ttutil.HashUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer rules every cloud call rests on: ret 1 success, other rets and bad bodies fail, -22 signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    /** Records each answer as "ok" or "<code>:<msg>". */
    static class Recorder implements ResponseCallback {
        /**
         * Filled by whichever thread delivers the answer; the last test polls it until it is not
         * empty.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(Object json) {
            calls.add("ok");
        }

        @Override
        public void onFailure(int code, String msg, Object json) {
            calls.add(code + ":" + msg);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    private List<String> answer(java.lang.reflect.Type type, String body) {
        Recorder recorder = new Recorder();
        // onResponse is called directly, so no request is made, and the type tells JsonCallback
        // what to parse the body into.
        new JsonCallback<BaseJson>(recorder, type).onResponse(body);
        return recorder.calls;
    }

    @Test
    public void retAndBodyRules() {
        assertEquals("[ok]", answer(BaseJson.class, "{\"ret\":1}").toString());
        assertEquals("[5:bad]", answer(BaseJson.class, "{\"ret\":5,\"msg\":\"bad\"}").toString());
        // Malformed JSON fails with -1001 and an empty body with -100, both with an empty message.
        assertEquals("[-1001:]", answer(BaseJson.class, "{oops").toString());
        assertEquals("[-100:]", answer(BaseJson.class, "").toString());
        // Without a type the call fails once and goes no further.
        assertEquals("[-1001:]", answer(null, "{\"ret\":1}").toString());
    }

    @Test
    public void expiredSessionWhenSignedOutOpensLogin() {
        AccountManager.getInstance().setLoginType(0);
        // Signed out, -22 reaches neither callback method and starts the login screen instead.
        assertEquals("[]", answer(BaseJson.class, "{\"ret\":-22}").toString());
        assertEquals(LoginOrRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionWhenSignedInLogsInAgain() throws Exception {
        CloudServer.addAccount("ann@example.com", "secret1");
        // An account with an email and a hashed password, plus login type 1, makes the app count
        // as signed in.
        AccountEntity account = new AccountEntity("ann@example.com", HashUtil.hash("secret1"));
        account.setEmail("ann@example.com");
        AccountManager.getInstance().setAccount(account);
        AccountManager.getInstance().setLoginType(1);

        Recorder recorder = new Recorder();
        // The token log-in carries no known session, so the cloud answers -22.
        AccountApi.loginWithToken("t", recorder);
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
        // that posted callbacks can run.
        for (int i = 0; i < 100 && recorder.calls.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The token call itself fails with -1, while the sign-in that followed leaves a device
        // session and a login token stored.
        assertEquals("[-1:]", recorder.calls.toString());
        assertNotNull(AccountManager.getInstance().getDeviceSession());
        assertNotNull(AccountManager.getInstance().getAccount().getLoginToken());
    }
}
