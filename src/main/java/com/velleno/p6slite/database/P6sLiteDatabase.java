/*
 * Declares the Room database for four entity tables, stored in its own file, and hands out one
 * shared instance.
 */
package com.velleno.p6slite.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.velleno.p6slite.dao.FwUpgradeDao;
import com.velleno.p6slite.dao.HelpDeskDao;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.dao.SpsDao;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.helpdesk.HelpDeskDataBean;
import com.velleno.p6slite.model.room.SpsBean;
import com.velleno.p6slite.model.upgrade.FwUpgradeDbBean;

/**
 * Room 数据库：清晰度记录（quality_tab）、固件升级提醒（fw_upgrade_tab）、
 * 帮助中心 token（help_desk_tab）和 SPS 前缀（sps_tab）。
 * 与 DatabaseHelper 的 p6slite.db 是两个独立的文件。
 */
@Database(entities = {QualityBean.class, FwUpgradeDbBean.class, HelpDeskDataBean.class, SpsBean.class},
        version = 1, exportSchema = false)
public abstract class P6sLiteDatabase extends RoomDatabase {

    private static final String DB_NAME = "p6slite_room.db";

    // volatile so that the double-checked lock below publishes a fully built database to every
    // thread.
    private static volatile P6sLiteDatabase sInstance;

    /**
     * 进程内单例，首次调用时用 Application Context 创建，之后传入的 context 只用于判空。
     */
    public static P6sLiteDatabase getDatabaseInstance(Context context) {
        if (sInstance == null) {
            synchronized (P6sLiteDatabase.class) {
                if (sInstance == null) {
                    // Built from the application context, so the process-wide instance does not
                    // keep an activity alive. Because of fallbackToDestructiveMigration, a version
                    // change without a migration drops and recreates the tables, and the stored
                    // rows are lost.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                                    P6sLiteDatabase.class, DB_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return sInstance;
    }

    // Implemented by Room; each getter returns the data access object for its table.
    public abstract QualityDao getQualityDao();

    public abstract FwUpgradeDao getFwUpgradeDao();

    public abstract HelpDeskDao getHelpDeskDao();

    public abstract SpsDao getSpsDao();
}
