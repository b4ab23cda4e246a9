/*
 * Value holder for an option with an id and display name; position starts at 0 and is set
 * separately after construction.
 */
package com.rallefen.smartts.android.custom.model;

/**
 * 签注类型选项，position为它在列表中的位置
 */
public class Item {
    private String id;
    private String name;
    private int position;

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
