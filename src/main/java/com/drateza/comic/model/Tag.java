/*
 * Serializable tag made of an id and a name.
 */
package com.drateza.comic.model;

import java.io.Serializable;

public class Tag  implements Serializable {


    public int id;
    public String  name;


    public Tag() {
    }

}
