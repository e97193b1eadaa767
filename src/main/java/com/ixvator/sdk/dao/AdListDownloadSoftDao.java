/*
 * Reads and writes the downloadsofts table, which records downloaded ads, through the query, doDB
 * and close helpers of BaseDAO. Inserts and lookups are keyed by adid. isdownloadsuccess holds the
 * status that the getters filter on and that updateSoftDownloadStatu changes. Every reader turns
 * its cursor into OfferEntity objects with fengzhuang, then closes both the cursor and the
 * database through close.
 */
package com.ixvator.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.util.DateTimeUtil;
import com.ixvator.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdListDownloadSoftDao extends BaseDAO {
	private String tag = "AdListDownloadSoftDao";

	public AdListDownloadSoftDao(Context context) {
		super(context);
	}

	/**
	 * 按下载状态取得应用
	 * 
	 * @return
	 */
	public List<OfferEntity> getInstallApp(String isdownloadsuccess) {
		LogUtil.i(tag, "getInstallApp()");
		// fengzhuang reads packagename, adid, imgurl, _action, downloadtime and appName by column
		// name, so each of them must stay in this select list.
		String sql = "select packagename,adid,downloadtime,isdownloadsuccess,imgurl,downloadurl,_action,appName from downloadsofts where isdownloadsuccess=?";
		String[] params = { isdownloadsuccess };
		Cursor cur = super.query(sql, params);
		List<OfferEntity> entities = fengzhuang(cur);
		LogUtil.i(tag, "getInstallApp() -- the entities size is:" + entities.size());
		super.close(cur);
		return entities;
	}

	/**
	 * 获取所有安装完成的应用程序
	 * 
	 * @return
	 */
	public List<OfferEntity> getInstallApp() {
		LogUtil.i(tag, "getInstallApp()");
		String sql = "select * from downloadsofts where isdownloadsuccess=1";
		String[] params = {};
		Cursor cur = super.query(sql, params);
		List<OfferEntity> entities = fengzhuang(cur);

		super.close(cur);

		return entities;
	}

	/**
	 * 在已安装的应用列表中查询出当前应用的信息
	 * 
	 * @param isdownloadsuccess
	 * @param packageName
	 * @return
	 */
	public OfferEntity getInstallAPp(String isdownloadsuccess,
			String packageName) {
		String sql = "select * from downloadsofts where isdownloadsuccess = ? and packagename=?";
		if (packageName != null) {
			packageName = packageName.trim();
		}
		String[] params = { isdownloadsuccess, packageName };
		Cursor cur = super.query(sql, params);
		// A fresh empty entity is returned when no row matches, so callers always get a non-null
		// object. With several matches, only the first is used.
		OfferEntity entity = new OfferEntity();
		List<OfferEntity> list = fengzhuang(cur);
		super.close(cur);
		LogUtil.i(tag, "getInstallAPp() -- the list is:" + list
				+ ";  the packageName is:" + packageName);
		if (list != null && list.size() > 0) {
			entity = list.get(0);
			LogUtil.i(tag, "getInstallAPp() -- the entity is:" + entity);
		}
		return entity;
	}

	/**
	 * 将cursor结果集封装成list<OfferEntity>
	 * 
	 * @param cursor
	 * @return
	 */
	public List<OfferEntity> fengzhuang(Cursor cursor) {
		List<OfferEntity> entities = new ArrayList<OfferEntity>();
		if (cursor != null) {
			// moveToFirst runs inside this log call and positions the cursor for the isLast test
			// below. Removing the log line would change which branch runs.
			LogUtil.i(tag, "fengzhuang() -- the cursor is:"
					+ cursor.moveToFirst());
		} else {
			LogUtil.i(tag, "fengzhuang() -- the cursor is null");
		}
		OfferEntity entity;
		if (cursor != null) {
			// After moveToFirst, isLast is true only for a single-row result, which is read in
			// place.
			if (cursor.isLast()) {
				entity = new OfferEntity();
				entity.setAppPackage(cursor.getString(cursor
						.getColumnIndex("packagename")));
				entity.setAdvertiseidAd(cursor.getString(cursor
						.getColumnIndex("adid")));
				entity.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imgurl")));
				entity.setDownloadAction(cursor.getString(cursor
						.getColumnIndex("_action")));
				entity.setDownloadTime(cursor.getString(cursor
						.getColumnIndex("downloadtime")));
				entity.setName(cursor.getString(cursor
						.getColumnIndex("appName")));
				entities.add(entity);
			} else {
				// 回到第一行之前，避免漏掉第一条记录
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					entity = new OfferEntity();
					entity.setAppPackage(cursor.getString(cursor
							.getColumnIndex("packagename")));
					entity.setAdvertiseidAd(cursor.getString(cursor
							.getColumnIndex("adid")));
					entity.setImageUrl(cursor.getString(cursor
							.getColumnIndex("imgurl")));
					entity.setDownloadAction(cursor.getString(cursor
							.getColumnIndex("_action")));
					entity.setDownloadTime(cursor.getString(cursor
							.getColumnIndex("downloadtime")));
					entity.setName(cursor.getString(cursor
							.getColumnIndex("appName")));
					entities.add(entity);
				}
			}
		}
		return entities;
	}

	/**
	 * 记录下载的应用，adid已存在时不重复添加
	 * 
	 * @param entity
	 */
	public void addSoft(OfferEntity entity) {
		// A null or blank adid counts as absent, so such entities are always inserted.
		boolean b = querySoftByAdid(entity.getAdvertiseidAd());
		LogUtil.i(tag, "addSoft() -- the b is:" + b);
		if (!b) {
			String sql = "insert into downloadsofts(packagename,adid,downloadtime,downloadurl,imgurl,isdownloadsuccess,appName) values (?,?,?,?,?,?,?)";

			// downloadtime is stored as epoch milliseconds, which clearRubishData compares
			// against. New rows start with isdownloadsuccess 0, and _action is left unset.
			Object[] params2 = { entity.getAppPackage(),
					entity.getAdvertiseidAd(), System.currentTimeMillis(),
					entity.getDownloadURl(), entity.getImageUrl(), 0,
					entity.getName() };
			super.doDB(sql, params2);
		}
	}

	/**
	 * 根据adid查询应用的包名和名称
	 * 
	 * @param adid
	 * @return
	 */
	public OfferEntity getEntityByAdid(String adid) {
		String sql = "select * from downloadsofts where adid=?";
		String[] params = { adid };
		Cursor cur = super.query(sql, params);
		OfferEntity entity = new OfferEntity();
		if (cur != null) {
			if (cur.isLast()) {
				String str = cur.getString(cur.getColumnIndex("packagename"));
				LogUtil.i(tag, "getEntityByAdid() -- the str is:" + str);
				String appName = cur.getString(cur.getColumnIndex("appName"));
				entity.setAppPackage(str);
				entity.setName(appName);
			} else {
				LogUtil.e(tag, "getEntityByAdid()");
				// Each matching row overwrites the fields, so the entity ends with the last row's
				// package and name. With no match, it stays empty.
				while (cur.moveToNext()) {
					String str = cur.getString(cur.getColumnIndex("packagename"));
					LogUtil.i(tag, "getEntityByAdid() -- the str is:" + str);
					LogUtil.i(tag, "getEntityByAdid() -- the str is:" + str);
					String appName = cur.getString(cur
							.getColumnIndex("appName"));
					entity.setAppPackage(str);
					entity.setName(appName);
				}
			}
		}
		super.close(cur);
		return entity;
	}

	/**
	 * 查询广告是否存在
	 * 
	 * @param adid
	 * @return
	 */
	public boolean querySoftByAdid(String adid) {
		String sql = "select count(1) from downloadsofts where adid=?";
		if (adid != null && !"".equals(adid.trim())) {
			String[] params = { adid };
			Cursor cur = super.query(sql, params);
			if (cur != null) {
				// count(1) always returns one row, so moving to the first row is enough to read
				// the number.
				cur.moveToFirst();
				int count = cur.getInt(0);
				LogUtil.i(tag,
						"querySoftBypackageName() -- the count is:" + count);
				super.close(cur);
				if (count > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				// close is still called with a null cursor, because it also closes the database
				// that query opened.
				super.close(cur);
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * 1:下载成功 2：下载失败
	 * 
	 * @param isdownloadsuccess
	 * @param adid
	 */
	public void updateSoftDownloadStatu(int isdownloadsuccess, String adid) {
		String sql = "update downloadsofts set isdownloadsuccess = ?";
		// Statuses 1 and 2 also set the _action text; any other value changes only
		// isdownloadsuccess. Example: 1 builds "update downloadsofts set isdownloadsuccess =
		// ?,_action='已完成' where adid = ? " bound to (1, adid).
		switch (isdownloadsuccess) {
		case 1:

			sql += ",_action='" + "已完成" + "'";

			break;
		case 2:
			sql += ",_action='" + "下载失败" + "'";
			break;
		}

		sql += " where adid = ? ";
		LogUtil.i(tag, "updateSoftDownloadStatu() -- the sql is:" + sql
				+ ";   the adid is:" + adid);
		Object[] params = { isdownloadsuccess, adid };
		super.doDB(sql, params);
	}

	/**
	 * 清除数据库中过期的记录
	 */
	public void clearRubishData() {
		String sql = "delete from downloadsofts where downloadtime<?";
		// Deletes rows whose downloadtime, in milliseconds, is less than the time returned by
		// DateTimeUtil.getDate(1).
		Object[] params = { DateTimeUtil.getDate(1).getTime() };
		super.doDB(sql, params);
	}

	/**
	 * 删除isdownloadsuccess=1的记录
	 */
	public void clearDownloadFaile() {
		// Deletes every row with status 1, which are the same rows that getInstallApp() returns.
		String sql = "delete from downloadsofts where isdownloadsuccess=1";
		Object[] params = {};
		super.doDB(sql, params);
	}

	/**
	 * 根据包名删除
	 * 
	 * @param packageName
	 */
	public void clearSoftByPackageName(String packageName) {
		// Removes only the status 1 rows for that package; rows with other statuses stay.
		String sql = "delete from downloadsofts where isdownloadsuccess=1 and packagename = ?";
		Object[] params = { packageName };
		super.doDB(sql, params);
	}

}
