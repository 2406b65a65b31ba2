/*
 * Checks that AccountManager's stored sign-in state survives a new singleton, and that
 * VersionUtils.compare orders dotted versions by number. The restart helper clears the static
 * singleton by reflection, so the next getInstance builds a new manager that can only see what the
 * setters wrote to storage.
 */
package com.cydavo.home.config;

import static org.junit.Assert.assertEquals;

import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.utils.VersionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** A new process: the next getInstance reads the preferences again. */
    private static AccountManager restart() throws Exception {
        // Reflection is needed because the field is private; nulling it makes getInstance build a
        // new object instead of returning the cached one that still holds the values in memory.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AccountManager.getInstance();
    }

    @Test
    public void signInSurvivesRestart() throws Exception {
        // Nothing is stored yet, so the login type reads 0.
        assertEquals(0, AccountManager.getInstance().getLoginType());
        AccountEntity account = new AccountEntity("ann@example.com", "hash");
        account.setUuid("u-1");
        account.setLoginToken("login-token");
        AccountManager.getInstance().setAccount(account);
        AccountManager.getInstance().setAccessToken("access-token");
        AccountManager.getInstance().setLoginType(1);
        AccountManager.getInstance().setLanguage(2, "zh");
        AccountManager.getInstance().setPassword("hash2");

        AccountManager manager = restart();
        assertEquals(1, manager.getLoginType());
        assertEquals("u-1", manager.getAccount().getUuid());
        // setPassword after setAccount must reach the stored account, since the new manager reads
        // hash2 and not the constructor's hash.
        assertEquals("hash2", manager.getAccount().getPassword());
        assertEquals("login-token", manager.getAccountSession());
        assertEquals("access-token", manager.getDeviceSession());
        assertEquals(2, manager.getLanguageIndex());
    }

    @Test
    public void versionsCompareByNumber() {
        // Segments compare as numbers, so 10 beats 9 although it sorts first as text; 2.0 equals
        // 2.0.0, and a null second version ranks below any version.
        assertEquals(1, VersionUtils.compare("1.0.10", "1.0.9"));
        assertEquals(-1, VersionUtils.compare("1.2", "1.10"));
        assertEquals(0, VersionUtils.compare("2.0", "2.0.0"));
        assertEquals(1, VersionUtils.compare("1.0.1", null));
    }
}
