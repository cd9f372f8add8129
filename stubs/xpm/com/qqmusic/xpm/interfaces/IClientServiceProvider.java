package com.qqmusic.xpm.interfaces;

import com.qqmusic.xpm.util.XpmReportParams;

/** Stand-in for the XPM SDK: receives the monitor's reports. */
public interface IClientServiceProvider {
    void a(XpmReportParams params);
}
