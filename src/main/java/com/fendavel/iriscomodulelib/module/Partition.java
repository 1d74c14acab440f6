/*
 * Number and name of one partition in the panel's status.
 */
package com.fendavel.iriscomodulelib.module;

public class Partition {

    public int Id;
    public String Name;
}
