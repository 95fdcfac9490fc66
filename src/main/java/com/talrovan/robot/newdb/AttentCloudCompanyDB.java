/*
 * Records a followed cloud company by keeping only its id in a unique column. The full
 * CloudCompanyVo is loaded on demand. The getter looks the object up by id the first time and
 * keeps it in a field that is not stored. cleanAll deletes every row in the table.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

@Table(name = AttentCloudCompanyDB.TABLE_NAME)
public class AttentCloudCompanyDB extends Model {
    public static final String TABLE_NAME = "AttentCloudCompanyDB";

    @Column(name = "cloudCompanyDB", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private long cloudCompanyDB;
    private CloudCompanyVo cloudVo;

    public CloudCompanyVo getCloudCompanyDB() {
        if (cloudVo == null) {
            cloudVo = CloudCompanyVo.queryByPPID(cloudCompanyDB);
        }

        return cloudVo;
    }

    public void setCloudCompanyDB(CloudCompanyVo cloudVo) {
        this.cloudVo = cloudVo;
        // Both the cached object and the stored id are set together, so the getter does not need
        // to look the object up again.
        this.cloudCompanyDB = cloudVo.getPubActId();
    }

    static void cleanAll() {
        new Delete().from(AttentCloudCompanyDB.class).execute();
    }
}
