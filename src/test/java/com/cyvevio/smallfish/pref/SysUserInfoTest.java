package com.cyvevio.smallfish.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysUserInfoTest {

    @Test
    public void storesAndClears() {
        SysUserInfo_ prefs = new SysUserInfo_(RuntimeEnvironment.getApplication());
        prefs.edit().token().put("t1").u_name().put("鱼").u_vip_auth().put(1).apply();

        SysUserInfo_ other = new SysUserInfo_(RuntimeEnvironment.getApplication());
        assertEquals("t1", other.token().getOr(null));
        assertEquals("鱼", other.u_name().get());
        assertEquals(1, (int) other.u_vip_auth().get());

        prefs.clear();
        assertNull(other.token().getOr(null));
        assertEquals(0, (int) other.u_vip_auth().get());
        assertEquals("null", other.u_image_url().get());
    }
}
