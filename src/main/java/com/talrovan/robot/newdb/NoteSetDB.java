/*
 * Stores single per-contact settings, one row per (type, otherId) pair with REPLACE on conflict.
 * Type 0 keeps which public account to show, with noteId as the ppId and value1 as its name. Type
 * 1 keeps a show-phone flag as "1" or "0" in value1. Each save builds a new model, so the unique
 * rule replaces any earlier row for the same pair, and the getters read the newest row by id.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * 配置相关的信息   主要用于单一数据存取
 */
@Table(name = "NoteSetDB")
public class NoteSetDB extends Model {
	@Column(name="type",onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "note")
	private int type = -1;
	// 不同类型0表示显示哪个公司的电话，other标识好友memid
	@Column(name = "otherId", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "note")
	private String otherId;
	@Column(name = "noteId")
	private String noteId;
	@Column(name = "value1")
	private String noteValue1;
	@Column(name = "value2")
	private String noteValue2;

	public String getShowPPId() {
		return noteId;
	}

	public String getShowPPName() {
		return noteValue1;
	}

	/**
	 * True only for "1"; null or "0" gives false, and the result is meaningful only on type 1
	 * rows.
	 */
	public boolean showPhone() {
		return "1".equals(noteValue1);
	}


	public static NoteSetDB getShowPP(String otherId){
		NoteSetDB dbNoteSet = null;

		dbNoteSet = new Select().from(NoteSetDB.class).where("otherId=? and type=0", otherId).orderBy("id desc").limit(1).executeSingle();

		return dbNoteSet;
	}

	public static void saveShowPP(String otherId, String ppId,String ppName){
		NoteSetDB db_otherSet = new NoteSetDB();
		db_otherSet.otherId = otherId;
		db_otherSet.type = 0;
		db_otherSet.noteId = ppId;
		db_otherSet.noteValue1 = ppName;
		db_otherSet.save();
	}

	public static NoteSetDB getShowPhone(String otherId){
		NoteSetDB dbNoteSet = null;

		dbNoteSet = new Select().from(NoteSetDB.class).where("otherId=? and type=1", otherId).orderBy("id desc").limit(1).executeSingle();

		return dbNoteSet;
	}

	public static void saveShowPhone(String otherId, boolean showPhone){
		NoteSetDB db_otherSet = new NoteSetDB();
		db_otherSet.otherId = otherId;
		db_otherSet.type = 1;
		// Stored as text so that it reuses value1, which showPhone reads back.
		db_otherSet.noteValue1 = showPhone ? "1" : "0";
		db_otherSet.save();
	}

	public static void clear() {
		new Delete().from(NoteSetDB.class).execute();
	}
}
