package com.melbebex.www.jcprintersdk.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCheckWiFiTest {

    @Test
    public void parsesWiFiReplies() {
        // density 3: 57 46 41 01 03 check AA AA
        byte[] density = {0x57, 0x46, 0x41, 0x01, 0x03, 0x41 ^ 0x01 ^ 0x03, (byte) 0xAA, (byte) 0xAA};
        // The check covers only command, length and data (41 01 03), not the 57 46 head. The
        // result is the data byte.
        assertEquals(3, DataCheckWiFi.checkPrinterInfo(0, density));
        // a reply cut one byte short of a frame is no answer, not a crash
        byte[] shortReply = {0, 0x57, 0x46, 0x41, 0x01, 0x03, 0x43, (byte) 0xAA};
        assertEquals(-1, DataCheckWiFi.checkPrinterInfo(0, shortReply));
        // The six MAC bytes come back colon-separated; case is not fixed, so it is compared
        // lowercased.
        assertEquals("0a:1b:2c:3d:4e:5f", DataCheckWiFi.checkPrinterMacAddress(
                new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}).toLowerCase());
    }
}
