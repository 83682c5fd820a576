// Stand-in for the AT Internet (Xiti) hit parameters com.at.ATParams, not on Maven Central.
package com.at;

import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

    private String page;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setPage(String page) {
        this.page = page;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** Sends the hit through the tag set up by {@link ATTag#init}; without one it is dropped. */
    public void xt_sendTag() {
        ATTag tag = ATTag.getInstance();
        if (tag == null) {
            Log.w(ATTag.TAG, "xt_sendTag before ATTag.init: hit dropped");
            return;
        }
        StringBuilder query = new StringBuilder();
        if (page != null) {
            query.append("&p=").append(Uri.encode(page));
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        tag.send(query.toString());
    }
}
