/*
 * Reads and writes home module rows through a DAO taken from the shared DatabaseHelper, mostly
 * ordered by their position column. One lazily created instance is kept; its constructor fetches
 * the DAO once and every method reuses it. Each method catches SQLException, prints it and then
 * returns an empty list or does nothing, so callers cannot tell a failure from having no rows.
 */
package com.renranor.asforum.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.zhl.library.handler.TagLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomeModuleDao
{
  private static HomeModuleDao instance;
  private Dao<HomeModuleEntity, Integer> dao;
  private DatabaseHelper helper;
  private Context context;

  /**
   * @param context
   *          the context
   */
  public HomeModuleDao(Context context)
  {
    this.context = context;
    try
    {
      // Passes homemodule.db, but the shared helper keeps whatever file its first caller opened,
      // so this name is used only if no helper exists yet.
      helper = DatabaseHelper.getInstance(context, "homemodule.db");
      dao = helper.getDao(HomeModuleEntity.class);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  public static HomeModuleDao getInstance(Context context)
  {
    if (instance == null)
    {
      // The first context passed is kept for the life of the process; contexts passed later are
      // ignored.
      instance = new HomeModuleDao(context);
    }
    return instance;
  }

  /**
   * 按位置顺序获取指定数量的模块
   */
  public List<HomeModuleEntity> queryLimited(long number)
  {
    List<HomeModuleEntity> mTransList = new ArrayList<>();
    try
    {
      // 设置排列顺序
      QueryBuilder<HomeModuleEntity, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.orderBy("position", true);
      // Caps the result at number rows after the ascending position sort; for example, number 3
      // gives the three lowest positions.
      queryBuilder.limit(number);
      mTransList = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return mTransList;
  }

  public List<HomeModuleEntity> queryByModuleId(String moduleId)
  {
    List<HomeModuleEntity> mTransList = new ArrayList<>();
    try
    {
      QueryBuilder<HomeModuleEntity, Integer> queryBuilder = dao.queryBuilder();
      Where<HomeModuleEntity, Integer> where = queryBuilder.where();
      where.eq("moduleid", moduleId);
      mTransList = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return mTransList;
  }

  /**
   * 清空记录
   */
  public void deleteAll()
  {
    try
    {
      // The table name is written literally and must match the table HomeModuleEntity maps to.
      dao.executeRaw("delete from tb_modulemanager");
      // Resets the AUTOINCREMENT counter so the next inserted row gets id 1 again.
      dao.executeRaw("update sqlite_sequence SET seq = 0 where name ='tb_modulemanager'");
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * 创建记录
   */
  public void insert(HomeModuleEntity homeModuleEntity)
  {
    try
    {
      dao.create(homeModuleEntity);
      TagLogger.getInstance("DbHomeModuleDao").info("insertMessage");
    }
    catch (SQLException e)
    {
      TagLogger.getInstance("DbHomeModuleDao").error(e);
      e.printStackTrace();
    }
  }

  /**
   * 按位置顺序获取全部模块
   */
  public List<HomeModuleEntity> queryAll()
  {
    List<HomeModuleEntity> mTransList = new ArrayList<>();
    try
    {
      // 设置排列顺序
      QueryBuilder<HomeModuleEntity, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.orderBy("position", true);
      mTransList = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return mTransList;
  }

  /**
   * 按类型获取模块，按位置排序
   */
  public List<HomeModuleEntity> queryByType(String type)
  {
    List<HomeModuleEntity> mTransList = new ArrayList<>();
    try
    {
      // 设置排列顺序
      QueryBuilder<HomeModuleEntity, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.orderBy("position", true);
      Where<HomeModuleEntity, Integer> where = queryBuilder.where();
      where.eq("type", type);
      mTransList = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return mTransList;
  }

  /**
   * 更新记录
   */
  public void update(HomeModuleEntity homeModuleEntity)
  {
    try
    {
      // ORMLite updates the row whose id matches the entity's id field, so the entity must already
      // carry a stored id.
      dao.update(homeModuleEntity);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }
}
