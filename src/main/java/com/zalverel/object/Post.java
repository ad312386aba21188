/*
 * Builds a post from its JSON. id and title are required, the other fields fall back to defaults,
 * and the image list is read when present. The original JSONObject is kept so ZalverelDB can store
 * it as text and getFavorites can rebuild the same post.
 */
package com.zalverel.object;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post (or, in a permalink reply, a page) as posts.php sends it. The JSON is kept so the post
 * can be stored as a favorite.
 */
public class Post {

    public static class Image {
        private String big_thumb_url;

        public String getBig_thumb_url() {
            return big_thumb_url;
        }
    }

    public static class Medias {
        public List<Image> list_images = new ArrayList<Image>();
    }

    public int id;
    public String title;
    public String url;
    public String type;
    private String tab;
    private Medias medias = new Medias();
    private JSONObject json;

    public Post(JSONObject json, Context context) throws JSONException {
        // The same object comes back from toJSON, which is what addFavorite writes to the
        // database.
        this.json = json;
        id = json.getInt(Page.POST_FIELDS.ID);
        // id and title are required: getInt and getString throw JSONException when either is
        // missing.
        title = json.getString(Page.POST_FIELDS.TITLE);
        // Missing url gives an empty string, not null; missing type gives "post".
        url = json.optString("url");
        type = json.optString("type", "post");
        JSONArray images = json.optJSONArray("images");
        // The null check in the loop condition handles posts without an images array.
        for (int i = 0; images != null && i < images.length(); i++) {
            Image image = new Image();
            // Each array entry must be an object, otherwise getJSONObject throws; a missing
            // big_thumb_url gives null.
            image.big_thumb_url = images.getJSONObject(i).optString("big_thumb_url", null);
            medias.list_images.add(image);
        }
    }

    public int getId() {
        return id;
    }

    public String getURL() {
        return url;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public Medias getMedias() {
        return medias;
    }

    public JSONObject toJSON() {
        return json;
    }
}
