/*
 * Declares Room access for quality_tab: whole-row insert and update, and an Rx lookup of one row
 * keyed by device id, channel and account.
 */
package com.velleno.p6slite.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.velleno.p6slite.model.QualityBean;

import io.reactivex.Single;

@Dao
public interface QualityDao {
    @Insert
    long insertQuality(QualityBean data);

    @Update
    int updateQuality(QualityBean data);

    @Query("select * from quality_tab where _did=:did and _channel=:channel and _account = :username limit 1")
    Single<QualityBean> queryQuality(String did, int channel, String username);
}
