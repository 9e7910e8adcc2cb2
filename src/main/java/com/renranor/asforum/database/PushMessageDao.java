/*
 * Stores and lists push messages through a DAO from the shared DatabaseHelper, asking for a
 * database file named after the saved user id. Errors are printed and swallowed, which leaves an
 * empty list or no inserted row.
 */
package com.renranor.asforum.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.renranor.asforum.entities.PushMessageEntity;
import com.zhl.library.handler.PrefsHelper;
import com.zhl.library.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PushMessageDao
{
  private Dao<PushMessageEntity, Integer> dao;
  private DatabaseHelper helper;
  private Context context;

  /**
   * @param context
   *          the context
   */
  public PushMessageDao(Context context)
  {
    this.context = context;
    try
    {
      String userId = (String) PrefsHelper.get("other", "userid", 0);
      if (StringUtils.isEmpty(userId))
      {
        // An empty or missing user id falls back to default, giving default.db; user 42 would ask
        // for 42.db, though an existing shared helper is returned unchanged.
        userId = "default";
      }

      helper = DatabaseHelper.getInstance(context, userId + ".db");
      dao = helper.getDao(PushMessageEntity.class);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * 获取数据库中最新消息
   */
  public List<PushMessageEntity> queryAll()
  {
    List<PushMessageEntity> mTransList = new ArrayList<>();
    try
    {
      // 设置排列顺序
      QueryBuilder<PushMessageEntity, Integer> queryBuilder = dao.queryBuilder();
      // Sorting by datetime in descending order puts the newest message first.
      queryBuilder.orderBy("datetime", false);
      mTransList = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return mTransList;
  }

  /**
   * 创建记录
   */
  public void insert(PushMessageEntity data)
  {
    try
    {
      dao.create(data);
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
