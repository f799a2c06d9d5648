package com.dorterio.procode.ndy.dorterio.bean;

/**
 * A menu row: a drawable resource id and its label.
 */
public class Item {
    private int image;
    private String name;

    public Item(int image, String name) {
        this.image = image;
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
