/*
 * Holds one face token for the face grid; toString returns the token, so a list that prints the
 * object prints the token text.
 */
package com.prilavia.jinxin.util.qqFace;

/**
 * One face of the face grid: its token, e.g. "/::C", which the face handler shows as an image.
 */
public class QQFace {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
