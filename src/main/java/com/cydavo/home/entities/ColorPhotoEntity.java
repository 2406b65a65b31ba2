/*
 * Pairs an int photo resource value with a checked flag, each in a plain field with its own getter
 * and setter.
 */
package com.cydavo.home.entities;

public class ColorPhotoEntity {
    private boolean isCheck;
    private int photoRes;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getPhotoRes() {
        return photoRes;
    }

    public void setPhotoRes(int photoRes) {
        this.photoRes = photoRes;
    }

}
