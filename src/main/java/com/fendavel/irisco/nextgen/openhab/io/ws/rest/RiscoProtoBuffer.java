package com.fendavel.irisco.nextgen.openhab.io.ws.rest;

/**
 * Messages of the home-automation rules.
 */
public class RiscoProtoBuffer {

    public static class Schedule {
    }

    public static class ActionAddress {
    }
}
