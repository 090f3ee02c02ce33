/*
 * Gson target for a JSON object whose keys "0" through "9" each hold an array of countries. Each
 * key fills one list field, and getCountryList joins the present groups into a single flat list in
 * key order.
 */
package com.velleno.p6slite.network.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryList {

    /**
     * Gson binds JSON key "0" to A, "1" to B, and so on up to "9" for J. By default Gson ignores
     * any other key, so groups beyond "9" are never read.
     */
    @SerializedName("0")
    private List<CountryBean> A;
    @SerializedName("1")
    private List<CountryBean> B;
    @SerializedName("2")
    private List<CountryBean> C;
    @SerializedName("3")
    private List<CountryBean> D;
    @SerializedName("4")
    private List<CountryBean> E;
    @SerializedName("5")
    private List<CountryBean> F;
    @SerializedName("6")
    private List<CountryBean> G;
    @SerializedName("7")
    private List<CountryBean> H;
    @SerializedName("8")
    private List<CountryBean> I;
    @SerializedName("9")
    private List<CountryBean> J;

    /**
     * The getters return the stored list itself, which is null when its key was missing from the
     * JSON.
     */
    public List<CountryBean> getA() {
        return A;
    }

    public void setA(List<CountryBean> A) {
        this.A = A;
    }

    public List<CountryBean> getB() {
        return B;
    }

    public void setB(List<CountryBean> b) {
        this.B = b;
    }

    public List<CountryBean> getC() {
        return C;
    }

    public void setC(List<CountryBean> c) {
        this.C = c;
    }

    public List<CountryBean> getD() {
        return D;
    }

    public void setD(List<CountryBean> d) {
        this.D = d;
    }

    public List<CountryBean> getE() {
        return E;
    }

    public void setE(List<CountryBean> e) {
        this.E = e;
    }

    public List<CountryBean> getF() {
        return F;
    }

    public void setF(List<CountryBean> f) {
        this.F = f;
    }

    public List<CountryBean> getG() {
        return G;
    }

    public void setG(List<CountryBean> g) {
        this.G = g;
    }

    public List<CountryBean> getH() {
        return H;
    }

    public void setH(List<CountryBean> h) {
        this.H = h;
    }

    public List<CountryBean> getI() {
        return I;
    }

    public void setI(List<CountryBean> i) {
        this.I = i;
    }

    public List<CountryBean> getJ() {
        return J;
    }

    public void setJ(List<CountryBean> j) {
        this.J = j;
    }

    /**
     * Builds a new list in key order "0" to "9" and skips absent groups. For example, "0" with two
     * countries and "3" with one gives three items, with the two from "0" first. An empty object
     * gives an empty list, never null. The list is new, but its CountryBean elements are the same
     * objects held in the fields.
     */
    public List<CountryBean> getCountryList() {
        List<CountryBean> countryList = new ArrayList<>();
        if (A != null) {
            countryList.addAll(A);
        }
        if (B != null) {
            countryList.addAll(B);
        }
        if (C != null) {
            countryList.addAll(C);
        }
        if (D != null) {
            countryList.addAll(D);
        }
        if (E != null) {
            countryList.addAll(E);
        }
        if (F != null) {
            countryList.addAll(F);
        }
        if (G != null) {
            countryList.addAll(G);
        }
        if (H != null) {
            countryList.addAll(H);
        }
        if (I != null) {
            countryList.addAll(I);
        }
        if (J != null) {
            countryList.addAll(J);
        }
        return countryList;
    }
}
