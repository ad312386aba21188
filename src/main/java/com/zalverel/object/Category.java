/*
 * Reads a category from JSON, requiring its id, name and slug, with a list type that can be set
 * later.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WordPress category as get_categories.php and posts.php send it.
 */
public class Category {

    public static class CATEGORY_FIELDS {
        public static String ID = "term_id";
        public static String NAME = "name";
        public static String SLUG = "slug";
        public static String LIST_TYPE_MENU = "menu";
    }

    private int id;
    private String name;
    private String slug;
    private String list_type;

    public Category(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException if a field is missing, so a partial category is
        // never built.
        id = json.getInt(CATEGORY_FIELDS.ID);
        name = json.getString(CATEGORY_FIELDS.NAME);
        slug = json.getString(CATEGORY_FIELDS.SLUG);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * list_type is never set by the constructor; it stays null until this is called.
     */
    public void setList_type(String list_type) {
        this.list_type = list_type;
    }
}
