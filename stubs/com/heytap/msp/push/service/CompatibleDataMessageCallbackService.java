// Stand-in for the OPPO (HeyTap) Push SDK (not served): the older-channel variant of the data message service.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
