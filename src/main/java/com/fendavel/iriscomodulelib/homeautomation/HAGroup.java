/*
 * A group from the cloud's Groups list; Serializable, so it fits in Intent extras or Bundles.
 */
package com.fendavel.iriscomodulelib.homeautomation;

import java.io.Serializable;

public class HAGroup implements Serializable {

    public int Id;
    public String Name;
}
