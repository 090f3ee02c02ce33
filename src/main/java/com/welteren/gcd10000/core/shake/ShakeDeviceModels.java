/*
 * Lookup table from integer model codes to device model names, filled once in the constructor and
 * shared through a lazily created instance. The map is public, so code holding the instance reads
 * it directly; nothing in this class changes it after construction.
 */
package com.welteren.gcd10000.core.shake;

import java.util.HashMap;
import java.util.Map;

public class ShakeDeviceModels {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static ShakeDeviceModels instance;

    /**
     * Keyed by model code; looking up a code that has no entry returns null.
     */
    public Map<Integer, String> models;

    /**
     * The constructor is public, so new ShakeDeviceModels() builds a separate table rather than
     * returning the shared one.
     */
    public ShakeDeviceModels() {
        models = new HashMap<Integer, String>();

        // Codes 20503 to 20535 map to IPG names; the put order does not matter because every key
        // in the table is distinct.
        models.put(20505, "IPG-7020PSD-A/IRS/AF");
        models.put(20504, "IPG-7213PAS");
        models.put(20503, "IPG-7213POS");
        models.put(20506, "IPG-7030PAD-A/IRS/AF");
        models.put(20507, "IPG-7113PCS-A/AF");
        models.put(20508, "IPG-5020PSS");
        models.put(20509, "IPG-7340POD");
        models.put(20510, "IPG-7330PAD");
        models.put(20511, "IPG-6320PSD-SV");
        models.put(20512, "IPG-6320PSD-A/AF/IRS/SV");
        models.put(20513, "IPG-5010PHS");
        models.put(20514, "IPG-5013PAS");
        models.put(20515, "IPG-5013PCS");
        models.put(20516, "IPG-7413PAS");
        models.put(20517, "IPG-7410PBS");
        models.put(20518, "IPG-6320PSD-A/AF/IRS");
        models.put(20519, "IPG-7320PSD-T0");
        models.put(20520, "IPG-7320PSD-T1");
        models.put(20521, "IPG-7320PSD-T5");
        models.put(20522, "IPG-7330PSD");
        models.put(20523, "IPG-7550PSD");
        models.put(20524, "IPG-5020POS");
        models.put(20525, "IPG-5010PCS");
        models.put(20526, "IPG-5010PHS-W");
        models.put(20527, "IPG-5020PSS-T3");
        models.put(20528, "IPG-5110PCD");
        models.put(20529, "IPG-5113PAD");
        models.put(20530, "IPG-5113PCD");
        models.put(20531, "IPG-5110PCS");
        models.put(20532, "IPG-5113PAS");
        models.put(20533, "IPG-5113PCS");
        models.put(20534, "IPG-5020PCS");
        models.put(20535, "IPG-5113PMS");

        // Codes 4114 and 4115 sit inside the 4110 to 4131 run that the NBD and TH names below use.
        models.put(4114, "IPD-4001NEA");
        models.put(4115, "IPD-4002NGA");

        // The small codes 9 to 14 cover the six AHB names.
        models.put(9, "AHB-8004HFX");
        models.put(10, "AHB-8008HFX");
        models.put(11, "AHB-8016HFX");
        models.put(12, "AHB-8104HFT");
        models.put(13, "AHB-8108HFT");
        models.put(14, "AHB-8116HFT");

        models.put(4110, "NBD-3916NGT");
        models.put(4111, "NBD-3932NGT");
        models.put(4112, "NBD-3908NGT");
        models.put(4113, "NBD-3916NGT-P8");
        models.put(4116, "NBD-3908NGT-P8");
        models.put(4117, "NBD-3916NGT-P16");
        models.put(4118, "NBD-3932NGT-P8");
        models.put(4119, "NBD-3932NGT-P16");
        models.put(4120, "NBD-3916NGF");
        models.put(4121, "NBD-3936NGF");
        models.put(4122, "NBD-2204NEJ-P4");
        models.put(4123, "NBD-2208NEJ-P8");
        models.put(4124, "NBD-2304NEZ");
        models.put(4125, "NBD-2308NEZ");
        models.put(4126, "TH-2104NEJ");
        models.put(4127, "TH-2108NEJ");
        models.put(4128, "TH-3916NGT");
        models.put(4129, "TH-3932NGT");
        models.put(4130, "TH-3916NGF");
        models.put(4131, "TH-3932NGF");
    }

    /**
     * The first call builds the table, and every later call returns that same object.
     */
    public static ShakeDeviceModels getInstance() {
        if (instance == null) {
            instance = new ShakeDeviceModels();
        }

        return instance;
    }
}
