/*
 * Carries a single integer result, which is 0 until setResult stores another value.
 */
package com.velleno.p6slite.linkwill.model;

public class ECRestoreToFactoryParam {
    private int mResult;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        this.mResult = result;
    }
}
