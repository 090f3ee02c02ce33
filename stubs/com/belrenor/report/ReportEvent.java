// Stand-in for the belrenor ad SDK internals (not served): an event to report, with its numbered parameters.
package com.belrenor.report;

import com.belrenor.request.AdRequest;

public class ReportEvent {
    public final String type;
    public final String code;
    public String eventId;
    public AdRequest request;
    public String param1, param2, param3, param4, param5, param6, param7, param8, param9, param10;
    public String param11, param12, param13, param14, param15, param16, param17;

    public ReportEvent(String type, String code) {
        this.type = type;
        this.code = code;
    }

    public void setRequest(AdRequest request) {
        this.request = request;
    }
}
