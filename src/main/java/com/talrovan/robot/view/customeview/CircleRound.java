package com.talrovan.robot.view.customeview;

/**
 * One slice of CircleRoundView: its start and end angle in degrees.
 */
public class CircleRound {

    private float startAngel;
    private float endAngel;

    public float getStartAngel() {
        return startAngel;
    }

    public void setStartAngel(float startAngel) {
        this.startAngel = startAngel;
    }

    public float getEndAngel() {
        return endAngel;
    }

    public void setEndAngel(float endAngel) {
        this.endAngel = endAngel;
    }

    /**
     * The middle of the slice.
     */
    public float getAvgAngel() {
        return (startAngel + endAngel) / 2;
    }
}
