/*
 * Reads a page from JSON. The id is required; title and ml_link become null when missing, as they
 * are for the system pages that CategoryPage builds.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WordPress page; ml_link is the address of its mobile rendering (get_page.php).
 */
public class Page {

    public static class POST_FIELDS {
        public static String ID = "ID";
        public static String TITLE = "title";
        public static String ML_LINK = "ml_link";
        public static String LIST_TYPE_MENU = "menu";
    }

    public int id;
    /**
     * Starts false; nothing in this class ever sets it.
     */
    public boolean gotCache = false;
    private String title;
    private String ml_link;
    private String list_type;

    public Page(JSONObject json) throws JSONException {
        // A missing ID throws JSONException and the page is not built.
        id = json.getInt(POST_FIELDS.ID);
        // The null fallback lets system pages, which carry no link, still be built.
        title = json.optString(POST_FIELDS.TITLE, null);
        ml_link = json.optString(POST_FIELDS.ML_LINK, null);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMl_link() {
        return ml_link;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }
}
