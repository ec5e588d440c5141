/*
 * Immutable pair of a type and a number, set once in the constructor and only read afterwards.
 */
package com.evsanix.xclxx.view.duobao.bean;

public class DuobaoMyList {

    private int type;
    private int number;

    public DuobaoMyList(int type, int number) {
        this.type = type;
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }
}
