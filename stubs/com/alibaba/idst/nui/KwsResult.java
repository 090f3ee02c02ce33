// Stand-in for the Aliyun NUI speech SDK (not served): a keyword-spotting result.
package com.alibaba.idst.nui;

public class KwsResult {
}
