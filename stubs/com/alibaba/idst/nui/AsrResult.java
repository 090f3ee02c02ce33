// Stand-in for the Aliyun NUI speech SDK (not served): a recognition result.
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;
}
