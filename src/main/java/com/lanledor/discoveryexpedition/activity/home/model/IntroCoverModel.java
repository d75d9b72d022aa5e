/*
 * Holds a splash image as an int and a background as a String. Both are set together in the
 * constructor and can then be read or replaced one at a time.
 */
package com.lanledor.discoveryexpedition.activity.home.model;

public class IntroCoverModel {
    private int splashImage;
    private String background;

    public IntroCoverModel(int splashImage, String background) {
        this.splashImage = splashImage;
        this.background = background;
    }

    public int getSplashImage() {
        return splashImage;
    }

    public void setSplashImage(int splashImage) {
        this.splashImage = splashImage;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
