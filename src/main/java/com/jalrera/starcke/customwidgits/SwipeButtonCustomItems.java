/*
 * Configuration holder that a SwipeButton reads on every draw and touch, so most changes made
 * after setSwipeButtonCustomItems take effect on the next frame; the press text and colour 1 are
 * applied only by that setter. Subclasses supply onSwipeConfirm, which the button calls at most
 * once per setSwipeButtonCustomItems call.
 */
package com.jalrera.starcke.customwidgits;

/**
 * Texts, colours and the confirm distance of a SwipeButton, and what a confirmed swipe does.
 * The setters return this so they can be chained.
 */
public abstract class SwipeButtonCustomItems {

    private String buttonPressText = "";
    /**
     * Colours are ARGB ints passed straight to setBackgroundColor and Paint, not resource ids; the
     * default 0 is fully transparent.
     */
    private int gradientColor1 = 0;
    private int gradientColor2 = 0;
    /**
     * Pixel length of the fade from colour 2 to colour 3 that ends at the finger; 0 leaves the
     * whole dragged part solid colour 2.
     */
    private int gradientColor2Width = 0;
    private int gradientColor3 = 0;
    private int postConfirmationColor = 0;
    /**
     * Multiplied by the button width and compared with the distance from the down point; the
     * default 0.7 needs a drag of 70% of the width.
     */
    private double actionConfirmDistanceFraction = 0.7;
    private String actionConfirmText = "";

    public abstract void onSwipeConfirm();

    public String getButtonPressText() {
        return buttonPressText;
    }

    /**
     * Shown only when these items are passed to setSwipeButtonCustomItems; a later change does not
     * reach an already configured button.
     */
    public SwipeButtonCustomItems setButtonPressText(String buttonPressText) {
        this.buttonPressText = buttonPressText;
        return this;
    }

    public int getGradientColor1() {
        return gradientColor1;
    }

    public SwipeButtonCustomItems setGradientColor1(int gradientColor1) {
        this.gradientColor1 = gradientColor1;
        return this;
    }

    public int getGradientColor2() {
        return gradientColor2;
    }

    public SwipeButtonCustomItems setGradientColor2(int gradientColor2) {
        this.gradientColor2 = gradientColor2;
        return this;
    }

    public int getGradientColor2Width() {
        return gradientColor2Width;
    }

    public SwipeButtonCustomItems setGradientColor2Width(int gradientColor2Width) {
        this.gradientColor2Width = gradientColor2Width;
        return this;
    }

    public int getGradientColor3() {
        return gradientColor3;
    }

    public SwipeButtonCustomItems setGradientColor3(int gradientColor3) {
        this.gradientColor3 = gradientColor3;
        return this;
    }

    public int getPostConfirmationColor() {
        return postConfirmationColor;
    }

    public SwipeButtonCustomItems setPostConfirmationColor(int postConfirmationColor) {
        this.postConfirmationColor = postConfirmationColor;
        return this;
    }

    public double getActionConfirmDistanceFraction() {
        return actionConfirmDistanceFraction;
    }

    public SwipeButtonCustomItems setActionConfirmDistanceFraction(double actionConfirmDistanceFraction) {
        this.actionConfirmDistanceFraction = actionConfirmDistanceFraction;
        return this;
    }

    public String getActionConfirmText() {
        return actionConfirmText;
    }

    public SwipeButtonCustomItems setActionConfirmText(String actionConfirmText) {
        this.actionConfirmText = actionConfirmText;
        return this;
    }
}
