// Stand-in for the belrenor ad SDK internals (not served): a parsed upload response.
package com.belrenor.p3;

public class ResponseResult {
    public Integer data;
}
