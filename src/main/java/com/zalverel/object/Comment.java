/*
 * Holds a comment to send: the post it belongs to, its writer and its text, fixed at construction.
 */
package com.zalverel.object;

/**
 * A comment to send on a post.
 */
public class Comment {
    private Post post;
    private Author author;
    private String content;

    public Comment(Post post, Author author, String content) {
        this.post = post;
        this.author = author;
        this.content = content;
    }

    public Post getPost() {
        return post;
    }

    public Author getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }
}
