/*
 * One camera parameter: its name and its value as text.
 */
package com.homeguardlib.wurequest.client;

public class TCPKeyValue {

    public String Key;
    public String Value;
}
