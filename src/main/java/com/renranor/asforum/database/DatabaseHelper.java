/*
 * Opens the app's single ORMLite SQLite database, creates or rebuilds the push message and home
 * module tables, and hands out cached DAOs. getInstance builds one shared helper whose file name
 * comes from the first caller and is saved in preferences, and later callers get that same helper.
 * getDao and getRuntimeExceptionDao share one cache keyed by entity class name. onUpgrade drops
 * both tables and calls onCreate to make them again.
 */
package com.renranor.asforum.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.PushMessageEntity;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.handler.TagLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
  
  /**
   * 数据库文件名
   */
  private static String dbName = "sqlite-test.db";

  /**
   * Dao对象缓存
   */
  private Map<String, Dao> daoCache = new HashMap<>();

  /**
   * 单例实现
   */
  private static DatabaseHelper instance;

  /**
   * 单例获取该Helper
   *
   * @param context Context
   */
  public synchronized static DatabaseHelper getInstance(Context context, String userid)
  {
    Context appContext = context.getApplicationContext();
    // Overwrites the static dbName with the name saved by an earlier call; the constructor and
    // onCreate's error log both read this field.
    dbName = (String) PrefsHelper.get("other", "TABLE_NAME", 0);
    TagLogger.getInstance("DB").info(dbName);
    if (instance == null || !(TextUtils.equals(dbName,userid)))
    {
      synchronized (DatabaseHelper.class)
      {
        // A helper is built only when instance is null. If a helper exists under another name, the
        // outer check passes but this one fails, so the existing helper is returned: a call with
        // homemodule.db, then one with default.db, both give the helper opened on homemodule.db.
        // dbName is set first because the constructor passes it to super as the file name.
        if (instance == null)
        {
          dbName = userid;
          TagLogger.getInstance("DB--2").info(dbName);
          PrefsHelper.put("other", "TABLE_NAME", userid);
          instance = new DatabaseHelper(appContext);
        }
      }
    }
    return instance;
  }

  private DatabaseHelper(Context context)
  {
    // Schema version 2 with the raw ORMLite config; raising this number makes onUpgrade drop and
    // recreate both tables, losing their rows.
    super(context, dbName, null, 2,R.raw.ormlite_config);
  }

  @Override
  public void close()
  {
    super.close();
    for (String key : daoCache.keySet())
    {
      Dao dao = daoCache.get(key);
    }
  }

  @Override
  public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException
  {
    Dao dao = null;
    // The cache key is the simple class name, so entity classes need distinct simple names.
    String className = clazz.getSimpleName();

    if (daoCache.containsKey(className))
    {
      dao = daoCache.get(className);
    }
    // A missing or null cache entry asks ORMLite for a new DAO and stores it; synchronized keeps
    // concurrent first calls from creating two.
    if (dao == null)
    {
      dao = super.getDao(clazz);
      daoCache.put(className, dao);
    }
    return (D) dao;
  }

  @Override
  public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> clazz)
  {
    RuntimeExceptionDao<T, ?> dao = null;
    try
    {
      Dao<T, ?> innerDao = null;
      String className = clazz.getSimpleName();

      if (daoCache.containsKey(className))
      {
        innerDao = daoCache.get(className);
      }
      if (innerDao == null)
      {
        innerDao = super.getDao(clazz);
        daoCache.put(className, innerDao);
      }
      dao = new RuntimeExceptionDao<>(innerDao);
    }
    catch (SQLException e)
    {
      throw new RuntimeException("Could not create RuntimeExcepitionDao for class " + clazz, e);
    }
    return (D) dao;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(
   * android .database.sqlite.SQLiteDatabase,
   * com.j256.ormlite.support.ConnectionSource)
   */
  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
  {
    try
    {
      TagLogger.getInstance("DB").info("onCreate");
      // Both calls use if-not-exists, so running this again from onUpgrade or on an existing file
      // leaves existing tables in place.
      TableUtils.createTableIfNotExists(connectionSource, PushMessageEntity.class);
      TableUtils.createTableIfNotExists(connectionSource, HomeModuleEntity.class);
    }
    catch (SQLException e)
    {
      // The failure is logged with the file name and swallowed, so the helper still opens,
      // possibly with tables missing.
      TagLogger.getInstance("DB").errorLog(dbName);
      e.printStackTrace();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(
   * android .database.sqlite.SQLiteDatabase,
   * com.j256.ormlite.support.ConnectionSource, int, int)
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
  {
    try
    {
      Log.i(DatabaseHelper.class.getName(), "onUpgrade");
      // The true flag ignores errors such as a missing table, so the drop still goes through even
      // if an earlier onCreate failed.
      TableUtils.dropTable(connectionSource, PushMessageEntity.class, true);
      TableUtils.dropTable(connectionSource, HomeModuleEntity.class, true);
      // after we drop the old databases, we create the new ones
      onCreate(database, connectionSource);
    }
    catch (SQLException e)
    {
      Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
      e.printStackTrace();
    }

  }
}
