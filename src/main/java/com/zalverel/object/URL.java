/*
 * A menu link read from JSON; both url and title are required, so a missing field makes the
 * constructor throw.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link of the site's app menu.
 */
public class URL {
    public String url;
    public String title;

    public URL(JSONObject json) throws JSONException {
        url = json.getString("url");
        title = json.getString("title");
    }
}
