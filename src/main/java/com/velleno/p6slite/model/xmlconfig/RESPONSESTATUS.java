/*
 * Request URL and status code, both strings, plus a numeric reader for the code.
 */
package com.velleno.p6slite.model.xmlconfig;

public class RESPONSESTATUS {

    public String requestURL = "";
    public String statusCode = "";

    @Override
    public String toString() {
        return "RESPONSESTATUS{" +
                "requestURL='" + requestURL + '\'' +
                ", statusCode='" + statusCode + '\'' +
                '}';
    }

    /**
     * Returns -1 when statusCode is empty or not an integer. For example, "200" gives 200 and
     * "abc" gives -1.
     */
    public int getStatusCode() {
        try {
            return Integer.parseInt(statusCode);
        } catch (Exception ignored) {
            return -1;
        }
    }
}
