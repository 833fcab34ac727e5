package com.cyvevio.smallfish.net.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbedex.common.net.rest.error.RestThrowable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class LoginCheckerTest {

    @BeforeClass
    public static void server() {
        FishServer.start();
    }

    @Test
    public void savesOnlyFromTheSignInPaths() {
        LoginChecker checker = new LoginChecker();
        String root = FishServer.start().root();
        assertTrue(checker.canToSave(root + "api/login/sendCode.fish"));
        assertTrue(checker.canToSave(root + "api/login/login.fish"));
        assertTrue(checker.canToSave(root + "api/login/societyLogin.fish"));
        assertFalse(checker.canToSave(root + "api/user/getUserInfo.fish"));
    }

    @Test
    public void reLoginFailsWithTheServersMessage() {
        try {
            new LoginChecker().reLogin().blockingFirst();
            fail();
        } catch (RestThrowable e) {
            assertEquals("请输入手机号", e.getMessage());
            assertEquals("0", e.getCode());
        }
    }
}
