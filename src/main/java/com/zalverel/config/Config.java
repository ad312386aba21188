/*
 * Holds fixed values compiled into the app: the all-posts slug and title used by CategoryPage, and
 * a logging flag.
 */
package com.zalverel.config;

/**
 * Build-time settings of the app.
 */
public class Config {
    /** Slug of the all-posts category; getPostFromUrl and getAllPosts tag their posts with it. */
    public static final String ALL_POSTS = "allpost";
    /** Default title of the article list item in the menu. */
    public static final String ARTICLES = "Articles";
    public static final boolean LOG_API_RESPONSES = false;
}
