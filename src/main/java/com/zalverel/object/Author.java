/*
 * Holds the name and email of a comment's writer, fixed at construction.
 */
package com.zalverel.object;

/**
 * The writer of a comment.
 */
public class Author {
    private String name;
    private String email;

    public Author(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
