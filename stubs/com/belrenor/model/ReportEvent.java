// Stand-in for the belrenor ad SDK internals (not served): a tracking event to report; the same event as report.ReportEvent with its message fields.
package com.belrenor.model;

public class ReportEvent extends com.belrenor.report.ReportEvent {
    public String key;
    public String summary;
    public String detail;
    public String msg, msg1, msg2, msg3, msg4, msg5, msg6, msg7, msg8, msg9, msg10;
    public String msg11, msg12, msg13, msg14, msg15;

    public ReportEvent(String type, String code) {
        super(type, code);
    }
}
