package com.priberix.gadns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.priberix.gadns.model.DNSModel;
import com.priberix.gadns.model.DominModel;
import com.priberix.gadns.model.IpModel;
import com.priberix.gadns.network.DSOkHttp;
import com.priberix.gastorage.GAStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSCacheTest {

    private static DominModel domain(String on, String... ips) {
        CopyOnWriteArrayList<IpModel> list = new CopyOnWriteArrayList<>();
        for (String ip : ips) {
            list.add(new IpModel(ip, "1", DSCacheManager.INSTANCE.getIp_test_speed_max_overtime_rtt()));
        }
        return new DominModel(on, list, "60000");
    }

    @Test
    public void resolvesAllowedDomainsToTheirFastestIp() {
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication());
        HashMap<String, Object> props = new HashMap<>();
        props.put("allowedZone", new ArrayList<>(Arrays.asList(".retail.example")));
        props.put("timestamp", String.valueOf(System.currentTimeMillis()));
        DSCache.INSTANCE.setDSConfigValue(props);

        ConcurrentHashMap<String, DominModel> domains = new ConcurrentHashMap<>();
        domains.put("api.retail.example", domain("on", "10.0.0.1", "10.0.0.2"));
        domains.put("img.retail.example", domain("off", "10.0.0.3"));
        DSCache.INSTANCE.setDNSValue(new DNSModel("on", "10.0.0.9", domains));

        // No IP has answered a speed test yet: none is fast enough to use.
        DSCache.INSTANCE.dominSortIp();
        assertNull(DSCache.INSTANCE.getDominInfo("api.retail.example"));

        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.1", 120);
        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.2", 40);
        DSCache.INSTANCE.dominSortIp();
        assertEquals("10.0.0.2", DSCache.INSTANCE.getDominInfo("api.retail.example"));

        // Switched-off domains, domains outside the allowed zone and unknown ones use plain DNS.
        assertNull(DSCache.INSTANCE.getDominInfo("img.retail.example"));
        assertNull(DSCache.INSTANCE.getDominInfo("api.other.example"));
        assertNull(DSCache.INSTANCE.getDominInfo("new.retail.example"));
        // The resolved domains are kept for the next start.
        assertEquals("on", GAStorage.getInstance().get(DSCacheManager.dsCachaDominKey, DNSModel.class).getSwitch());
    }

    @Test
    public void everyTestPointsTheDnsServiceAtThisMachine() {
        assertEquals("127.0.0.1", DSOkHttp.INSTANCE.getIp());
        assertEquals("127.0.0.1", DSOkHttp.INSTANCE.getDomain());
    }
}
