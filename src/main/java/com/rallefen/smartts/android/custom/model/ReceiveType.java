/*
 * Immutable id and name pair for a receiving option; both values are fixed at construction.
 */
package com.rallefen.smartts.android.custom.model;

/**
 * 证件领取方式
 */
public class ReceiveType {
    private String id;
    private String name;

    public ReceiveType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
