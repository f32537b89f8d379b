package com.priberix.ganetwork.http.dns;

import com.priberix.gacommon.log.GALog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The clients' DNS resolver: the system's lookup, with a failure logged by host name.
 */
public class GADnsHanlder implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            GALog.e("dns lookup failed: %s", hostname);
            // Rethrown, so the call fails as it would without this resolver; only the host name is
            // logged.
            throw e;
        }
    }
}
