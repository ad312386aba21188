package com.zalverel.config;

/**
 * Build-time settings of the app.
 */
public class Config {
    /** Slug of the all-posts category; getPostFromUrl tags its posts with the same "allpost". */
    public static final String ALL_POSTS = "allpost";
    /** Default title of the article list item in the menu. */
    public static final String ARTICLES = "Articles";
    public static final boolean LOG_API_RESPONSES = false;
}
