package com.priberix.gadns;

import static org.junit.Assert.assertEquals;

import com.priberix.gadns.network.DSNetwortManager;
import com.priberix.partner.framework.AppTestCase;

import org.junit.After;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/** The app's HTTP-DNS client (gadns) resolves a domain through its DNS service: the stand-in's, over https. */
public class DSCacheTest extends AppTestCase {

    @After
    public void forgetDns() {
        DSCacheManager.INSTANCE.getDomin().clear();
        DSCacheManager.INSTANCE.getOverdueDomin().clear();
        DSCacheManager.INSTANCE.getIpAndCostTime().clear();
        DSCacheManager.INSTANCE.getAllDominUrl().clear();
        DSCacheManager.INSTANCE.setTopSwitch("off");
    }

    @Test
    public void aDomainResolvesToTheAddressTheDnsServiceHolds() throws Exception {
        DSNetwortManager.INSTANCE.configDnsHost(backend.dnsHost());
        Map<String, String> answer = new ConcurrentHashMap<>();
        DSCache.INSTANCE.getIpImmediately("nessau.retail.example", true, ip -> {
            answer.putAll(ip);
            return Unit.INSTANCE;
        });
        waitFor("the address", () -> !answer.isEmpty());
        assertEquals("127.0.0.1", answer.get("nessau.retail.example"));
    }
}
