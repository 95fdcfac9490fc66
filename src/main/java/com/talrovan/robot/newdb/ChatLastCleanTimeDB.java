/*
 * Records, per conversation, the time a chat was cleared. Rows are keyed by a string built from
 * the conversation type, the current user's id, the peer id and, for type 2, a target id. getTime
 * returns 0 when no key can be built or no row exists. The public setTime stores one more than the
 * newest message time reported by ChatMsgDbOperation, so every existing message falls strictly
 * before the stored mark. The private setTime finds or creates the row and saves it.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;

@Table(name = ChatLastCleanTimeDB.TABLE_NAME)
public class ChatLastCleanTimeDB extends Model {
    public static final String TABLE_NAME = "ChatLastCleanTimeDB";

    @Column(name = "key", notNull = true, onNullConflict = Column.ConflictAction.IGNORE, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String key;

    @Column(name = "time")
    private long time;

    // key format: type#selfUserId#userID[#targetUserIdOrGroupID]
    private static String generateKey(int type, String userID, String targetUserIdOrGroupID) {
        // With a null userID no key is built, so getTime returns 0 and setTime returns false.
        if (userID == null) {
            return null;
        }

        String selfUserId = Common.getUserMemIdStr();

        // Example: type 0 with self "42" and user "7" gives "0#42#7". Type 2 with target "g9"
        // gives "2#42#7#g9". Any type other than 0, 1 or 2 gives null.
        switch (type) {
            case 0:
                return "0#" + selfUserId + '#' + userID;

            case 1:
                return "1#" + selfUserId + '#' + userID;

            case 2:
                if (targetUserIdOrGroupID == null) {
                    return null;
                }

                return "2#" + selfUserId + '#' + userID + '#' + targetUserIdOrGroupID;

            default:
                return null;
        }
    }

    /**
     * A result of 0 means nothing was recorded for this key.
     */
    private static long _getTime(String key) {
        if (key == null) {
            return 0;
        }

        ChatLastCleanTimeDB db = new Select().from(ChatLastCleanTimeDB.class).where("key=?", key).executeSingle();

        if (db == null) {
            return 0;
        } else {
            return db.time;
        }
    }

    public static long getTime(int type, String userID, String targetUserIdOrGroupID) {
        return _getTime(generateKey(type, userID, targetUserIdOrGroupID));
    }

    /**
     * Synchronized, so two writers cannot both miss the row and then race to insert it. The result
     * is whether Common.validDBId accepts the id that save returned.
     */
    private static synchronized boolean setTime(int type, String userID, String targetUserIdOrGroupID, long time) {
        String key = generateKey(type, userID, targetUserIdOrGroupID);
        if (key == null) {
            return false;
        }

        // Reusing an existing row keeps its id. The unique key with REPLACE also prevents
        // duplicate keys.
        ChatLastCleanTimeDB db = new Select().from(ChatLastCleanTimeDB.class).where("key=?", key).executeSingle();
        if (db == null) {
            db = new ChatLastCleanTimeDB();
        }

        db.key = key;
        db.time = time;

        return Common.validDBId(db.save());
    }

    public static boolean setTime(int type, String userID, String targetUserIdOrGroupID) {
        long lastMsgTime = ChatMsgDbOperation.latestMsgTime(type, userID, targetUserIdOrGroupID);

        // When the newest message time is 0, nothing is written and the method still reports
        // success.
        if (lastMsgTime == 0) {
            return true;
        }

        // Example: if the newest message is at 1000, the stored time is 1001.
        return setTime(type, userID, targetUserIdOrGroupID, lastMsgTime + 1);
    }
}
