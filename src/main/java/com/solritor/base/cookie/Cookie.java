/*
 * Keeps received cookies, loaded from and saved through StorageInfra, keyed by cookie name.
 */
package com.solritor.base.cookie;

import android.text.TextUtils;

import com.solritor.base.infra.StorageInfra;

import java.util.HashMap;

public class Cookie {
    public HashMap<String, String> cookies = new HashMap<>();

    public static Cookie read() {
        // Nothing stored yet gives an empty Cookie, so callers never get null.
        Cookie data = StorageInfra.get(Cookie.class);
        if (data == null)
            return new Cookie();
        else
            return data;
    }


    public void updateCookie(String rawCookie) {
        if (TextUtils.isEmpty(rawCookie))
            return;
        // For "sid=abc; Path=/" the key is "sid" and the whole header line is stored; a repeated
        // name overwrites the older line.
        int idx = rawCookie.indexOf("=");
        if (idx == -1)
            return;
        String key = rawCookie.substring(0, idx);
        addCookie(key, rawCookie);
    }

    /**
     * Returns the full raw header line, not just the value after "=".
     */
    public String getValueByKey(String cookieName) {
        return cookies.get(cookieName);
    }

    private void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    public void write() {
        StorageInfra.put(this);
    }
}
