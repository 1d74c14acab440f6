/*
 * Holds a saved panel account's fields with plain getters and setters. Two accounts count as the
 * same panel when user name and panel id match, whatever their password, PIN or image.
 */
package com.fendavel.iriscomodulelib.utils;

/**
 * A saved panel account.
 */
public class ControlPanel {

    private String username;
    private String password;
    private String pincode;
    private String image;
    private String panelId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    /**
     * The digit that ends the image name: "multi_panel_icon3" gives 3.
     */
    public int getImageIndex() {
        // Only the last character counts, so "icon12" gives 2, and a trailing letter gives its
        // numeric value (10 for 'a'). The image must be non-null and non-empty.
        return Character.getNumericValue(image.charAt(image.length() - 1));
    }

    /**
     * Same user name and panel id.
     */
    public boolean isPanelInfoEquals(ControlPanel other) {
        return other != null && equal(username, other.username) && equal(panelId, other.panelId);
    }

    private static boolean equal(String a, String b) {
        // Null-safe equality: two nulls are equal, and a null and a value are not.
        return a == null ? b == null : a.equals(b);
    }
}
