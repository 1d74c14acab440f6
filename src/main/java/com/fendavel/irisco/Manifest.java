/*
 * Holds the names of two custom permissions as string constants for code that requests or checks
 * them.
 */
package com.fendavel.irisco;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.myelas.permission.C2D_MESSAGE";
    public static final java.lang.String RECEIVE_ADM_MESSAGE="com.myelas.permission.RECEIVE_ADM_MESSAGE";
  }
}
