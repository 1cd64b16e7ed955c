/*
 * Holds one saved search keyword and its row id; the id stays null until SearchDao inserts the row
 * and writes the assigned key back.
 */
package com.drateza.comic.dao;

/**
 * A search keyword (table SEARCH).
 */
public class Search {

    private Long id;
    private String keyword;

    public Search() {
    }

    public Search(Long id, String keyword) {
        this.id = id;
        this.keyword = keyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
