/*
 * Carries LogoutEx's result code; parse sets ASNoError when the answer lacks one.
 */
package com.homeguardlib.wurequest.client;

public class LogoutExResponse {

    public TASError LogoutExResult;
}
