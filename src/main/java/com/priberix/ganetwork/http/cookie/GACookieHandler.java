/*
 * In-memory CookieJar for OkHttp. saveFromResponse files each cookie in a list under its domain.
 * loadForRequest walks every list, drops expired cookies as it goes and returns the cookies that
 * match the URL. Both methods and clear lock the same instance, so calls from several connections
 * do not interleave.
 */
package com.priberix.ganetwork.http.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies servers set, in memory, and sends back those that match a request's URL and
 * have not expired. A new cookie replaces one of the same name, domain and path.
 */
public class GACookieHandler implements CookieJar {

    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            List<Cookie> list = store.get(cookie.domain());
            if (list == null) {
                list = new ArrayList<>();
                store.put(cookie.domain(), list);
            }
            Iterator<Cookie> iterator = list.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // Replacement matches on name and path within one domain's list, so the new cookie
                // takes the old one's place at the end of the list.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            list.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (List<Cookie> list : store.values()) {
            Iterator<Cookie> iterator = list.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                // Expired cookies are removed only here, during loading, so a domain's list can
                // remain in the map empty.
                if (cookie.expiresAt() < now) {
                    iterator.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    public synchronized void clear() {
        store.clear();
    }
}
