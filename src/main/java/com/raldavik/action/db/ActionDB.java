/*
 * Maps ActionJsonEntryInfo objects to rows of the action table for greenDAO, which calls these
 * overrides when it inserts, updates and loads entities. Writing goes through bindValues and
 * reading goes through readEntity. Both rely on one column order, the ordinals in Properties,
 * where ordinal n is bind index n+1 and cursor column offset+n. The row id is the key: it may be
 * null before insert, and updateKeyAfterInsert copies the new SQLite row id back into the entity.
 * Entities that this DAO attaches receive the session stored here, which lets them reach this DAO.
 */
package com.raldavik.action.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.cornerstone.module.NotProguard;
import com.raldavik.data.ActionJsonEntryInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the action table; also holds its table and column names.
 * 
 */
@NotProguard
public class ActionDB extends AbstractDao<ActionJsonEntryInfo, Long> {

	/**
	 * Table name for this DAO's SQL; the key column within it is _id, as Properties.Id declares.
	 */
	public static final String TABLENAME = "action";

	/**
	 * Null when built with the one-argument constructor; attached entities then receive a null
	 * session and a null DAO.
	 */
	private DaoSession daoSession;

	public ActionDB(DaoConfig config) {
		super(config);
	}

	public ActionDB(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	@Override
	protected void attachEntity(ActionJsonEntryInfo entity) {
		super.attachEntity(entity);
		// Runs for each entity the DAO attaches, handing it the session so that the entity's own
		// DAO reference gets set.
		entity.__setDaoSession(daoSession);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, ActionJsonEntryInfo entity) {
		// The statement is reused between entities, so without this clearing, a field skipped
		// below for being null would keep the previous entity's value instead of becoming NULL.
		stmt.clearBindings();
 
		Long id = entity.getId();
		// A null id leaves position 1 as NULL, so SQLite chooses the row id on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// The numeric DB times are stored, not the startTime and endTime strings, so these must be
		// set before insert, as ActionDaoUtil does.
		stmt.bindLong(2, entity.getStartTimeDB());
		stmt.bindLong(3, entity.getEndTimeDB());
		stmt.bindDouble(4, entity.getLiveTime());
		String workflowName = entity.getWorkflowName();
		if (workflowName != null) {
			stmt.bindString(5, workflowName);
		}
     
		String click = entity.getClick();
		if (click != null) {
			stmt.bindString(6, click);
		}
 
		String image = entity.getImage();
		if (image != null) {
			stmt.bindString(7, image);
		}
     
		String targetCity = entity.getTargetCity();
		if (targetCity != null) {
			stmt.bindString(8, targetCity);
		}
 
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(9, url);
		}
		stmt.bindLong(10, entity.getWeight());
     
		String deliveryType = entity.getDeliveryType();
		if (deliveryType != null) {
			stmt.bindString(11, deliveryType);
		}
		// Stored as 1 or 0; readEntity turns any value other than 1 back into false.
		stmt.bindLong(12, entity.isPreheat() ? 1l: 0l);
     
		String resName = entity.getResName();
		if (resName != null) {
			stmt.bindString(13, resName);
		}
		stmt.bindLong(14, entity.getContentType());
		stmt.bindLong(15, entity.getWorkflowId());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public ActionJsonEntryInfo readEntity(Cursor cursor, int offset) {
		ActionJsonEntryInfo entity = new ActionJsonEntryInfo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ActionJsonEntryInfo entity, int offset) {
		// Columns are counted from offset, the entity's first column in the cursor; offset+0 is
		// the _id column.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setStartTimeDB(cursor.getLong(offset + 1));
		entity.setEndTimeDB(cursor.getLong(offset + 2));
		// Bound as a double in bindValues but read back as a float, which matches the entity's
		// float field.
		entity.setLiveTime(cursor.getFloat(offset + 3));
		entity.setWorkflowName(cursor.getString(offset + 4));
		entity.setClick(cursor.getString(offset + 5));
		entity.setImage(cursor.getString(offset + 6));
		entity.setTargetCity(cursor.getString(offset + 7));
		entity.setUrl(cursor.getString(offset + 8));
		entity.setWeight(cursor.getInt(offset + 9));
		entity.setDeliveryType(cursor.getString(offset + 10));
		entity.setPreheat(cursor.getInt(offset + 11) == 1);
		entity.setResName(cursor.getString(offset + 12));
		entity.setContentType(cursor.getLong(offset + 13));
		entity.setWorkflowId(cursor.getLong(offset + 14));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ActionJsonEntryInfo entity, long rowId) {
		// Overwrites whatever id the entity held with the row id SQLite gave the insert.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(ActionJsonEntryInfo entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property StartTime = new Property(1, Long.class, "startTimeDB", false, "startTime");
		public final static Property EndTime = new Property(2, Long.class, "endTimeDB", false, "endTime");
		public final static Property LiveTime = new Property(3, Float.class, "liveTime", false, "liveTime");
		public final static Property WorkflowName = new Property(4, String.class, "workflowName", false, "workflowName");
		public final static Property Click = new Property(5, String.class, "click", false, "click");
		public final static Property Image = new Property(6, String.class, "image", false, "image");
		public final static Property TargetCity = new Property(7, String.class, "targetCity", false, "targetCity");
		public final static Property Url = new Property(8, String.class, "url", false, "url");
		public final static Property Weight = new Property(9, Integer.class, "weight", false, "weight");
		public final static Property DeliveryType = new Property(10, String.class, "deliveryType", false, "deliveryType");
		public final static Property Preheat = new Property(11, Integer.class, "preheat", false, "preheat");
		public final static Property ResName = new Property(12, String.class, "resName", false, "resName");
		public final static Property ContentType = new Property(13, Long.class, "contentType", false, "contentType");
		public final static Property WorkflowId = new Property(14, Long.class, "workflowId", false, "workflowId");
	}
}
