package com.priberix.webview;

import android.app.Application;
import com.priberix.v8.HttpEngine;
import com.priberix.v8.logic.LogicEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        LogicEngine.INSTANCE.initV8(RuntimeEnvironment.getApplication(), new HttpEngine());
        Thread.sleep(500);
        LogicEngine.INSTANCE.executeScript("1+1");
        System.out.println("v8=" + LogicEngine.INSTANCE.getV8());
    }
}
