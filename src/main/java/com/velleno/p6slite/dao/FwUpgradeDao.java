/*
 * Declares the Room access points for fw_upgrade_tab: whole-row insert and update, deletion by
 * username and did, and an Rx lookup of one row by the same pair.
 */
package com.velleno.p6slite.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.velleno.p6slite.model.upgrade.FwUpgradeDbBean;

import io.reactivex.Single;

@Dao
public interface FwUpgradeDao {

    @Insert
    long insertFwUpgrade(FwUpgradeDbBean bean);

    @Update
    int updateFwUpgrade(FwUpgradeDbBean bean);

    @Query("delete from fw_upgrade_tab where username = :username and did=:did")
    int deleteFwUpgradeByUserDid(String username,String did);

    @Query("select * from fw_upgrade_tab where did=:did and username=:username limit 1")
    Single<FwUpgradeDbBean> getFwUpgradeByAccountDid(String did, String username);
}
