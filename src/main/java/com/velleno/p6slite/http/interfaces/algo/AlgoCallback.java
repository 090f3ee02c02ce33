/*
 * Minimal callback with one abstract success method that takes the reply string.
 */
package com.velleno.p6slite.http.interfaces.algo;

public  abstract  class AlgoCallback {
    public abstract void onSuccess(String s);
}
