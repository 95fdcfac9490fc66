/*
 * Reads recent file messages from the local chat table and keeps those whose file kind matches a
 * requested category. loadAllMedia parses each stored content string into a FileInfo, and
 * checkTypeMatch classifies it; each kept entry carries its source row.
 */
package com.talrovan.robot.common.utils.imgselect;

import com.activeandroid.query.Select;
import com.talrovan.robot.R;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.vo.ChatVo.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatMediaLoader {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMG = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_OTHER = 4;

    public static List<FileInfo> loadAllMedia(int type) {
        // Only rows whose content starts with "File=" qualify, newest first and capped at 300, so
        // the filtering happens after the cap.
        List<ChatMsgDB> datas = new Select().from(ChatMsgDB.class).where("content like ?", "File=%").orderBy("date desc").limit(300).execute();
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        if (datas != null) {
            for (ChatMsgDB db : datas) {
                FileInfo fileInfo = FileInfo.parses(db.getContent());
                if (!checkTypeMatch(type, fileInfo)) {
                    continue;
                }
                fileInfo.setMsgDB(db);
                fileInfos.add(fileInfo);
            }

        }
        return fileInfos;
    }

    private static boolean checkTypeMatch(int type, FileInfo f) {
        if (type == ChatMediaLoader.TYPE_ALL) return true;
        // A file counts as image, document or video exactly when it would get that icon; any other
        // icon means TYPE_OTHER.
        switch (ChatFileComponent.getImageResByFileType(f.name(), f.type)) {
            case R.drawable.t_img:
                return type == ChatMediaLoader.TYPE_IMG;
            case R.drawable.t_pdf:
            case R.drawable.t_ppt:
            case R.drawable.t_excel:
            case R.drawable.t_word:
                return type == ChatMediaLoader.TYPE_DOC;
            case R.drawable.t_video:
                return type == TYPE_VIDEO;
            default:
                return type == ChatMediaLoader.TYPE_OTHER;
        }
    }
}
