/*
 * Concrete P6sLiteDatabase whose open delegate creates, drops and checks the four tables.
 * createAllTables writes the schema and identity hash, onValidateSchema compares each live table
 * with the shape the entities expect, and onOpen starts change tracking. The invalidation tracker
 * and clearAllTables name the same four tables. Each DAO getter builds its implementation once and
 * reuses it afterwards.
 */
package com.velleno.p6slite.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.velleno.p6slite.dao.FwUpgradeDao;
import com.velleno.p6slite.dao.FwUpgradeDao_Impl;
import com.velleno.p6slite.dao.HelpDeskDao;
import com.velleno.p6slite.dao.HelpDeskDao_Impl;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.dao.QualityDao_Impl;
import com.velleno.p6slite.dao.SpsDao;
import com.velleno.p6slite.dao.SpsDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class P6sLiteDatabase_Impl extends P6sLiteDatabase {
  // Each DAO field is filled at most once, by its getter below, and is volatile so the unlocked
  // first check sees a fully built object.
  private volatile QualityDao _qualityDao;

  private volatile FwUpgradeDao _fwUpgradeDao;

  private volatile HelpDeskDao _helpDeskDao;

  private volatile SpsDao _spsDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1. The identity hash is stored in room_master_table and compared on every open, so
    // a file written by another schema is rejected (and rebuilt by fallbackToDestructiveMigration).
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "556591c00b92d28cbfe89dbd55f67133", "556591c00b92d28cbfe89dbd55f67133") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Each CREATE uses IF NOT EXISTS, so running it over existing tables leaves them and their
        // rows alone. Every INTEGER column other than the AUTOINCREMENT _id key is NOT NULL, while
        // TEXT columns may hold null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `quality_tab` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_did` TEXT, `_account` TEXT, `_channel` INTEGER NOT NULL, `_quality` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `fw_upgrade_tab` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `did` TEXT, `version` TEXT, `count` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `RemainingCount` INTEGER NOT NULL, `lastTime` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `help_desk_tab` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `expires` INTEGER NOT NULL, `token` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sps_tab` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_didPrefix` TEXT, `_genericSps` TEXT, `_realtimeSps` TEXT)");
        // The master table holds the identity hash that later opens compare against.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row, overwritten on each creation.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '556591c00b92d28cbfe89dbd55f67133')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the four entity tables and leaves room_master_table in place; Room calls this
        // before createAllTables when it rebuilds the file destructively.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `quality_tab`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `fw_upgrade_tab`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `help_desk_tab`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sps_tab`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Registers the tables with the invalidation tracker on every open, so observers learn of
        // writes to them.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Clears full-text sync triggers before a migration runs; no table here is a full-text
        // table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Capacity matches the five columns. Each Column gives name, SQL type, not-null flag,
        // position in the primary key (0 when outside it), default value and origin. So _id with
        // true, 1 is not null and the first key column, while _did with false, 0 is nullable and
        // outside the key.
        final Map<String, TableInfo.Column> _columnsQualityTab = new HashMap<String, TableInfo.Column>(5);
        _columnsQualityTab.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQualityTab.put("_did", new TableInfo.Column("_did", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQualityTab.put("_account", new TableInfo.Column("_account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQualityTab.put("_channel", new TableInfo.Column("_channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQualityTab.put("_quality", new TableInfo.Column("_quality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table here declares foreign keys or indices, so both sets stay empty, and a live
        // table that has any of them will not match.
        final Set<TableInfo.ForeignKey> _foreignKeysQualityTab = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesQualityTab = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQualityTab = new TableInfo("quality_tab", _columnsQualityTab, _foreignKeysQualityTab, _indicesQualityTab);
        // Reads the table as it exists in the file; a missing table, or a difference in any
        // column, type, nullability or key position, fails the equality check.
        final TableInfo _existingQualityTab = TableInfo.Companion.read(connection, "quality_tab");
        if (!_infoQualityTab.equals(_existingQualityTab)) {
          // The first failing table ends validation; its message shows expected against found, and
          // Room treats a false result as a failed open.
          return new RoomOpenDelegate.ValidationResult(false, "quality_tab(com.velleno.p6slite.model.QualityBean).\n"
                  + " Expected:\n" + _infoQualityTab + "\n"
                  + " Found:\n" + _existingQualityTab);
        }
        // Same check for fw_upgrade_tab, sized for its eight columns.
        final Map<String, TableInfo.Column> _columnsFwUpgradeTab = new HashMap<String, TableInfo.Column>(8);
        _columnsFwUpgradeTab.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("did", new TableInfo.Column("did", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("RemainingCount", new TableInfo.Column("RemainingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFwUpgradeTab.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFwUpgradeTab = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFwUpgradeTab = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFwUpgradeTab = new TableInfo("fw_upgrade_tab", _columnsFwUpgradeTab, _foreignKeysFwUpgradeTab, _indicesFwUpgradeTab);
        final TableInfo _existingFwUpgradeTab = TableInfo.Companion.read(connection, "fw_upgrade_tab");
        if (!_infoFwUpgradeTab.equals(_existingFwUpgradeTab)) {
          return new RoomOpenDelegate.ValidationResult(false, "fw_upgrade_tab(com.velleno.p6slite.model.upgrade.FwUpgradeDbBean).\n"
                  + " Expected:\n" + _infoFwUpgradeTab + "\n"
                  + " Found:\n" + _existingFwUpgradeTab);
        }
        // Same check for help_desk_tab and its four columns.
        final Map<String, TableInfo.Column> _columnsHelpDeskTab = new HashMap<String, TableInfo.Column>(4);
        _columnsHelpDeskTab.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelpDeskTab.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelpDeskTab.put("expires", new TableInfo.Column("expires", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHelpDeskTab.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHelpDeskTab = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHelpDeskTab = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHelpDeskTab = new TableInfo("help_desk_tab", _columnsHelpDeskTab, _foreignKeysHelpDeskTab, _indicesHelpDeskTab);
        final TableInfo _existingHelpDeskTab = TableInfo.Companion.read(connection, "help_desk_tab");
        if (!_infoHelpDeskTab.equals(_existingHelpDeskTab)) {
          return new RoomOpenDelegate.ValidationResult(false, "help_desk_tab(com.velleno.p6slite.model.helpdesk.HelpDeskDataBean).\n"
                  + " Expected:\n" + _infoHelpDeskTab + "\n"
                  + " Found:\n" + _existingHelpDeskTab);
        }
        // Same check for sps_tab and its four columns; this is the last table checked.
        final Map<String, TableInfo.Column> _columnsSpsTab = new HashMap<String, TableInfo.Column>(4);
        _columnsSpsTab.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpsTab.put("_didPrefix", new TableInfo.Column("_didPrefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpsTab.put("_genericSps", new TableInfo.Column("_genericSps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpsTab.put("_realtimeSps", new TableInfo.Column("_realtimeSps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSpsTab = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSpsTab = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpsTab = new TableInfo("sps_tab", _columnsSpsTab, _foreignKeysSpsTab, _indicesSpsTab);
        final TableInfo _existingSpsTab = TableInfo.Companion.read(connection, "sps_tab");
        if (!_infoSpsTab.equals(_existingSpsTab)) {
          return new RoomOpenDelegate.ValidationResult(false, "sps_tab(com.velleno.p6slite.model.room.SpsBean).\n"
                  + " Expected:\n" + _infoSpsTab + "\n"
                  + " Found:\n" + _existingSpsTab);
        }
        // Reached only when all four tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no entity is a full-text table or a view.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any of these four tables notify the observers registered for them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "quality_tab", "fw_upgrade_tab", "help_desk_tab", "sps_tab");
  }

  @Override
  public void clearAllTables() {
    // false because no table has foreign keys, so no foreign key handling is needed while the rows
    // are deleted.
    super.performClear(false, "quality_tab", "fw_upgrade_tab", "help_desk_tab", "sps_tab");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Pairs each DAO with the converter classes its implementation reports, so Room can check them
    // against those given to the builder.
    _typeConvertersMap.put(QualityDao.class, QualityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FwUpgradeDao.class, FwUpgradeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HelpDeskDao.class, HelpDeskDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SpsDao.class, SpsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations at version 1, so both the spec set and the list below are
    // empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public QualityDao getQualityDao() {
    // Unlocked fast path; the synchronized block repeats the check, so two threads racing on the
    // first call still end up sharing one instance.
    if (_qualityDao != null) {
      return _qualityDao;
    } else {
      synchronized(this) {
        if(_qualityDao == null) {
          _qualityDao = new QualityDao_Impl(this);
        }
        return _qualityDao;
      }
    }
  }

  @Override
  public FwUpgradeDao getFwUpgradeDao() {
    // Same once-only creation for the firmware upgrade DAO.
    if (_fwUpgradeDao != null) {
      return _fwUpgradeDao;
    } else {
      synchronized(this) {
        if(_fwUpgradeDao == null) {
          _fwUpgradeDao = new FwUpgradeDao_Impl(this);
        }
        return _fwUpgradeDao;
      }
    }
  }

  @Override
  public HelpDeskDao getHelpDeskDao() {
    // Same once-only creation for the help desk DAO.
    if (_helpDeskDao != null) {
      return _helpDeskDao;
    } else {
      synchronized(this) {
        if(_helpDeskDao == null) {
          _helpDeskDao = new HelpDeskDao_Impl(this);
        }
        return _helpDeskDao;
      }
    }
  }

  @Override
  public SpsDao getSpsDao() {
    // Same once-only creation for the SPS DAO.
    if (_spsDao != null) {
      return _spsDao;
    } else {
      synchronized(this) {
        if(_spsDao == null) {
          _spsDao = new SpsDao_Impl(this);
        }
        return _spsDao;
      }
    }
  }
}
