/*
 * Serializable promotion details: title, description, image, call to action, id and SKU id.
 */
package com.drateza.comic.model;

import java.io.Serializable;

public class Promotion implements Serializable {
    public String title;
    public String desc;
    public String img;
    public String cta;
    public String id;
    public String skuId;
}
