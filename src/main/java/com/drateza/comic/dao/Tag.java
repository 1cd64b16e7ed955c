/*
 * Holds one locally kept tag name and its row id, which is null until TagDao inserts the row and
 * writes the key back.
 */
package com.drateza.comic.dao;

/**
 * A comic tag name kept locally (table TAG).
 */
public class Tag {

    private Long id;
    private String name;

    public Tag() {
    }

    public Tag(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
