/*
 * One event-log entry; AlarmManager shows its Text above its LogTime.
 */
package com.homeguardlib.wurequest.client;

public class TCPLogRecord {

    public int SourceID;
    public String LogTime;
    public String Text;
    public boolean IsAlarm;
}
