/*
 * Checks that the application's APM business data takes its user fields only from the "user" entry
 * in GAStorage. Each test starts and ends with the three APM user fields set to null and the
 * stored user removed. So the first buildApmBizData call finds no user, and the second reads the
 * JSON stored between the two calls.
 */
package com.priberix.partner.framework;

import static org.junit.Assert.assertEquals;

import com.priberix.gastorage.GAStorage;
import com.priberix.sdk.holmes.biz.APMBizConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The application base: the logged-in user it hands to the APM log kit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuperApplication.class)
public class SuperApplicationTest {

    /** Earlier tests' logins leave their user in the APM config. */
    @Before
    @After
    public void forgetUser() {
        APMBizConfig.Companion.setMUserId(null);
        APMBizConfig.Companion.setMUserPhone(null);
        APMBizConfig.Companion.setMUserName(null);
        // Removing the stored user is what makes the test's first buildApmBizData call find no
        // entry.
        GAStorage.getInstance().remove("user");
    }

    @Test
    public void apmDataCarriesTheStoredUserOnly() {
        SuperApplication.buildApmBizData();
        // With no stored user, the builder replaces the null left by forgetUser with an empty
        // string.
        assertEquals("", APMBizConfig.Companion.getMUserId());

        // userId is a JSON number (42) but is read back as the string "42"; phoneNo fills the
        // phone field and userName fills the name field.
        GAStorage.getInstance().set("user",
                "{\"token\":\"t\",\"userInfo\":{\"userId\":42,\"userName\":\"Li\",\"phoneNo\":\"13800000000\"}}");
        SuperApplication.buildApmBizData();
        assertEquals("42", APMBizConfig.Companion.getMUserId());
        assertEquals("13800000000", APMBizConfig.Companion.getMUserPhone());
        assertEquals("Li", APMBizConfig.Companion.getMUserName());
    }
}
