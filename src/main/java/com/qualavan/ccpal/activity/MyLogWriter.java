package com.qualavan.ccpal.activity;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

//This is class of LogWriter class that inheriting logWriter class
class MyLogWriter extends LogWriter {
    /**
     * Every pjsip log entry goes to logcat at info level, whatever its own level. The level is
     * carried inside the message text.
     */
    @Override
    public void write(LogEntry entry)
    {
    	//for checking android sdk log.
    	String log = entry.getMsg();
    	Log.i("ccpal", "SIPLOG==" + entry.getLevel() + "==" + log);
    }
}
