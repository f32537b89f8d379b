/*
 * Tests the gadns HTTP-DNS cache: resolving a domain through the DNS host that backend supplies,
 * keeping reported errors in storage, and choosing the fastest IP for each allowed domain.
 * DSCacheManager is a singleton whose maps outlive a single test. forgetDns therefore empties them
 * and switches the cache off after each test.
 */
package com.priberix.gadns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priberix.gadns.model.DNSModel;
import com.priberix.gadns.model.DominModel;
import com.priberix.gadns.model.IpModel;
import com.priberix.gadns.model.ReportModel;
import com.priberix.gadns.network.DSNetwortManager;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/** The app's HTTP-DNS client (gadns) resolves a domain through its DNS service: the stand-in's, over https. */
public class DSCacheTest extends AppTestCase {

    /**
     * Without this reset, domains and speed results from one test would steer the next.
     */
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
        // The DNS host must be configured before the lookup, because the lookup goes to this host.
        DSNetwortManager.INSTANCE.configDnsHost(backend.dnsHost());
        Map<String, String> answer = new ConcurrentHashMap<>();
        // The callback receives a map from domain to IP. It returns Unit because it implements a
        // Kotlin function type.
        DSCache.INSTANCE.getIpImmediately("nessau.retail.example", true, ip -> {
            answer.putAll(ip);
            return Unit.INSTANCE;
        });
        // The lookup completes asynchronously, so the test polls until the map fills.
        waitFor("the address", () -> !answer.isEmpty());
        assertEquals("127.0.0.1", answer.get("nessau.retail.example"));
    }

    @Test
    public void errorsOfEveryKindAreKeptForTheReport() throws InterruptedException {
        // Finishing pending requests first lets that error be written before the key is reset, so
        // it cannot land in the middle of the check.
        finishRequests(); // the start's own config fetch fails on its way and keeps its error too
        GAStorage.getInstance().set(DSCacheManager.dsCacheErrorKey, "");
        DSCache.INSTANCE.saveErrorInfo(new ReportModel("1", DSCacheManager.reportCode.ipError, "ip"));
        DSCache.INSTANCE.saveErrorInfo(new ReportModel("2", DSCacheManager.reportCode.dominError, "domain"));
        String stored = GAStorage.getInstance().get(DSCacheManager.dsCacheErrorKey);
        // The stored text is the assertion message, so a failure shows what was actually kept.
        assertTrue(stored, stored.contains(DSCacheManager.reportCode.ipError) && stored.contains(DSCacheManager.reportCode.dominError));
    }

    private static DominModel domain(String on, String... ips) {
        CopyOnWriteArrayList<IpModel> list = new CopyOnWriteArrayList<>();
        for (String ip : ips) {
            // Every IP starts at the maximum-overtime round-trip value, which marks it as not yet
            // speed-tested.
            list.add(new IpModel(ip, "1", DSCacheManager.INSTANCE.getIp_test_speed_max_overtime_rtt()));
        }
        return new DominModel(on, list, "60000");
    }

    @Test
    public void resolvesAllowedDomainsToTheirFastestIp() {
        HashMap<String, Object> props = new HashMap<>();
        // Only domains ending in .retail.example are allowed, and the current timestamp goes into
        // the config with them.
        props.put("allowedZone", new ArrayList<>(Arrays.asList(".retail.example")));
        props.put("timestamp", String.valueOf(System.currentTimeMillis()));
        DSCache.INSTANCE.setDSConfigValue(props);

        ConcurrentHashMap<String, DominModel> domains = new ConcurrentHashMap<>();
        domains.put("api.retail.example", domain("on", "10.0.0.1", "10.0.0.2"));
        domains.put("img.retail.example", domain("off", "10.0.0.3"));
        DSCache.INSTANCE.setDNSValue(new DNSModel("on", "10.0.0.9", domains));

        // No IP has answered a speed test yet: none is fast enough to use.
        DSCache.INSTANCE.dominSortIp();
        // With every IP still at the overtime value, sorting picks nothing for the domain.
        assertNull(DSCache.INSTANCE.getDominInfo("api.retail.example"));

        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.1", 120);
        DSCacheManager.INSTANCE.getIpAndCostTime().put("10.0.0.2", 40);
        DSCache.INSTANCE.dominSortIp();
        assertEquals("10.0.0.2", DSCache.INSTANCE.getDominInfo("api.retail.example"));

        // Switched-off domains, domains outside the allowed zone and unknown ones use plain DNS.
        assertNull(DSCache.INSTANCE.getDominInfo("img.retail.example"));
        // This domain falls outside the allowed zone.
        assertNull(DSCache.INSTANCE.getDominInfo("api.other.example"));
        // This domain has the allowed suffix but is absent from the DNS model.
        assertNull(DSCache.INSTANCE.getDominInfo("new.retail.example"));
        // The resolved domains are kept for the next start.
        assertEquals("on", GAStorage.getInstance().get(DSCacheManager.dsCachaDominKey, DNSModel.class).getSwitch());
    }
}
