/*
 * Extends ObsRetListener with two results: a RecordListVO list with an int type, and one
 * MULTI_OBS.
 */
package com.welteren.gcd10000.core.P2PInterface.obs;

import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

public interface MultiObsRetListener extends ObsRetListener{
    void multiChannel(List<RecordListVO> list, int type);

    void multiAll(MULTI_OBS obs);
}
