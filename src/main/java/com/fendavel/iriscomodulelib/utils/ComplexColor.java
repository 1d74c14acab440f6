/*
 * Holds one colour int, as RGColorMap reads it from a colour resource.
 */
package com.fendavel.iriscomodulelib.utils;

public class ComplexColor {

    private final int hexColor;

    public ComplexColor(int hexColor) {
        this.hexColor = hexColor;
    }

    public int getHexColor() {
        return hexColor;
    }
}
