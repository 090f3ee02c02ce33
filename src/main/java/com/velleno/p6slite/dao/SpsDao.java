/*
 * Declares Room access for sps_tab: single-row insert, a read of all rows, and an update setting
 * sps on rows matching did and channel.
 */
package com.velleno.p6slite.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.velleno.p6slite.model.room.SpsBean;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface SpsDao {
    @Insert
    long insertSps(SpsBean sps);

    @Query("select * from sps_tab")
    Single<List<SpsBean>> querySps();

    @Query("update sps_tab set sps=:sps where did=:did and channel=:channel")
    int updateSps(String did,String channel,String sps);
}
