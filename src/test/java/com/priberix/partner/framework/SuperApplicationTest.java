package com.priberix.partner.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priberix.gastorage.GAStorage;
import com.priberix.sdk.holmes.biz.APMBizConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The application base: its instance, main-process check, and the logged-in user it hands to
 * the APM log kit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuperApplication.class)
public class SuperApplicationTest {

    @After
    public void tearDown() {
        APMBizConfig.Companion.setMUserId(null);
        APMBizConfig.Companion.setMUserPhone(null);
        APMBizConfig.Companion.setMUserName(null);
        GAStorage.getInstance().remove("user");
    }

    @Test
    public void startsAsTheMainProcessAndReadsItsOwnStorage() {
        SuperApplication app = SuperApplication.getInstance();
        assertTrue(app == RuntimeEnvironment.getApplication());
        assertTrue(app.isDefaultMainProcess());
        // onCreate initialised the store the framework reads and writes.
        assertTrue(GAStorage.getInstance().set("k", "v"));
        assertEquals("v", GAStorage.getInstance().get("k"));
    }

    @Test
    public void apmDataCarriesTheStoredUserOnly() {
        SuperApplication.buildApmBizData();
        assertEquals("", APMBizConfig.Companion.getMUserId());

        GAStorage.getInstance().set("user",
                "{\"token\":\"t\",\"userInfo\":{\"userId\":42,\"userName\":\"Li\",\"phoneNo\":\"13800000000\"}}");
        SuperApplication.buildApmBizData();
        assertEquals("42", APMBizConfig.Companion.getMUserId());
        assertEquals("13800000000", APMBizConfig.Companion.getMUserPhone());
        assertEquals("Li", APMBizConfig.Companion.getMUserName());
    }
}
