/*
 * Declares Room access for help_desk_tab: whole-row insert and update, and an Rx lookup of the
 * first row whose userId matches.
 */
package com.velleno.p6slite.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.velleno.p6slite.model.helpdesk.HelpDeskDataBean;

import io.reactivex.Single;

@Dao
public interface HelpDeskDao {
    @Insert
    long insertHelpDesk(HelpDeskDataBean bean);

    @Update
    int updateHelpDesk(HelpDeskDataBean bean);

    @Query("select * from help_desk_tab where userId = :user limit 1")
    Single<HelpDeskDataBean> queryHelpDesk(String user);
}
