/*
 * Serializable holder of one server address string, empty by default.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class AlgoMallServerURL implements Serializable {
    public String algoMallServerAddress = "";
}
