/*
 * Immutable key and name pair; toString returns the name, which is what an ArrayAdapter shows for
 * each item by default.
 */
package com.rallefen.smartts.android.custom.model;

/**
 * 下拉框数据：key为提交的值，name为显示的文字
 */
public class SpinnerData {
    private String key;
    private String name;

    public SpinnerData(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
