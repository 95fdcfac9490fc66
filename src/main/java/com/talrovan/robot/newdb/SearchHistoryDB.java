/*
 * Keeps search words newest-first and serves them in pages of five, optionally filtered by a
 * substring.
 */
package com.talrovan.robot.newdb;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "SearchHistoryDB")
public class SearchHistoryDB extends Model {


    /**
     * Unique with REPLACE, so saving a word again replaces the earlier row with a new one that has
     * a higher Id. A repeated search therefore moves to the top of the history.
     */
    @Column(name = "word", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String word;
    private static final int PAGE_SIZE=5;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public static List<SearchHistoryDB> queryHistory(String s,int page){
        if(TextUtils.isEmpty(s)){
            // page counts from zero, so page 2 skips 10 rows and returns rows 11 to 15 in
            // descending Id order.
            return new Select().from(SearchHistoryDB.class).orderBy("Id desc").limit
                    (PAGE_SIZE).offset(page*PAGE_SIZE).execute();
        }else{
            // The text is wrapped in % for a contains-match. A % or _ inside s also acts as a
            // wildcard.
            return new Select().from(SearchHistoryDB.class).where("word LIKE ?",
                    "%" + s + "%").orderBy("Id desc").limit
                    (PAGE_SIZE).offset(page*PAGE_SIZE).execute();
        }
    }

    public static void saveHistory(String s) {
        SearchHistoryDB searchHistoryDB=new SearchHistoryDB();
        searchHistoryDB.setWord(s);
        searchHistoryDB.save();
    }
}
