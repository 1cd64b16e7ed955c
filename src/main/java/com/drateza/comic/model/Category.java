/*
 * Plain data holder for a category's name, cover, query and action URL.
 */
package com.drateza.comic.model;

public class Category {

    public String name;
    public String cover;
    public String query;
    public String actionUrl;
}
