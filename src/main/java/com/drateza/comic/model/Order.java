package com.drateza.comic.model;

/**
 * The JSON of a store purchase.
 */
public class Order {
    /* 0 purchased */
    public int purchaseState;
}
