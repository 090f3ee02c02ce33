// Stand-in for the UBiX SSP ad SDK (not served): why a bid was lost.
package com.evvolin.ssp.open;

public class UBiXAdLossInfo {
    public long winPrice;
    public String lossReason;
}
