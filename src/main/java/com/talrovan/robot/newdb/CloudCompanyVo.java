/*
 * Maps company records from server results into a locally stored table and keeps a separate table
 * of followed companies in step with it. The three parse methods read the result's "resultList",
 * convert each JSON shape (this class or one of the nested VO classes) into CloudCompanyVo, and
 * pass the list to saveNormalDBs. Each item saved with isAttent "1" also gets an
 * AttentCloudCompanyDB link row. The follow state is read back by joining the two tables on
 * pubActId. The static methods that touch both tables are synchronized on the class, so their
 * read-then-write steps do not interleave with each other. The instance methods let the class act
 * as a list item with a pinyin initial, display text and a view binding.
 */
package com.talrovan.robot.newdb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JavaType;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.newactivity.base.CategoryActivity;
import com.talrovan.robot.view.adapter.PublicFragmentAdapter;
import com.talrovan.robot.view.customeview.GlideImageView;
import com.talrovan.robot.vo.AttentionCompanyVo;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.ResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description ：云公司实体
 */
@Table(name = CloudCompanyVo.TABLE_NAME)
public class CloudCompanyVo extends CloudCompanyDB implements CategoryActivity.Item {

    public static final String TABLE_NAME="NewCloudCompanyDB2";
    /**
     * Cached follow flag, "1" or "0"; null means not yet looked up, and the getter below fills it
     * from the attention table on first call.
     */
    private String isAttent;//是否关注

    public String getIsAttent(){
        if(isAttent==null){
            // Looks up the link table only once per object; later calls return the cached string
            // even if the table changes.
            isAttent=isAttent(getPubActId())?"1":"0";
        }
        return isAttent;
    }

    @Deprecated
    public void setIsAttent(String isAttent) {
        this.isAttent = isAttent;
    }

    /**
     * Returns null when the result is missing or failed; otherwise converts the "resultList" param
     * by serialising it to JSON and reading it back as a list of CloudCompanyVo, then stores every
     * row before returning it.
     */
    public static List<CloudCompanyVo> parseFromResult(ResultModel resultModel) {
        if (resultModel == null || !resultModel.isSuc()) return null;

        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, CloudCompanyVo.class);
        List<CloudCompanyVo> list = (List<CloudCompanyVo>) GsonUtils.fromJson(GsonUtils.toJson(resultModel.getFromParams("resultList")), javaType);
        saveNormalDBs(list);
        return list;
    }

    /**
     * Same flow as parseFromResult, but the JSON is read in the CloudCompanyVo2 shape and each
     * element is mapped with toVo1 before saving; a null parsed list gives an empty list, not
     * null.
     */
    public static List<CloudCompanyVo> parseFromResult2(ResultModel resultModel) {
        if (resultModel == null || !resultModel.isSuc()) return null;

        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, CloudCompanyVo2.class);
        List<CloudCompanyVo2> list = (List<CloudCompanyVo2>) GsonUtils.fromJson(GsonUtils.toJson(resultModel.getFromParams("resultList")), javaType);
        ArrayList<CloudCompanyVo> list2 = new ArrayList<>();
        if (list != null) {
            for (CloudCompanyVo2 vo : list) list2.add(vo.toVo1());
        }
        saveNormalDBs(list2);
        return list2;
    }

    /**
     * Same flow as parseFromResult2, using the CloudCompanyVo4 shape.
     */
    public static List<CloudCompanyVo> parseFromResult4(ResultModel resultModel) {
        if (resultModel == null || !resultModel.isSuc()) return null;

        if (!resultModel.isSuc()) return null;
        JavaType javaType = GsonUtils.getGson().getTypeFactory().constructParametricType(ArrayList.class, CloudCompanyVo4.class);
        List<CloudCompanyVo4> list = (List<CloudCompanyVo4>) GsonUtils.fromJson(GsonUtils.toJson(resultModel.getFromParams("resultList")), javaType);
        ArrayList<CloudCompanyVo> list2 = new ArrayList<>();
        if (list != null) {
            for (CloudCompanyVo4 vo : list) list2.add(vo.toVo1());
        }
        saveNormalDBs(list2);
        return list2;
    }

    /**
     * Saves each company row and, when its isAttent field is "1" and the save returned a valid id,
     * adds a link row to the attention table. The field is read directly, so a null flag counts as
     * not followed and triggers no database lookup.
     */
    public static synchronized void saveNormalDBs(List<CloudCompanyVo> result) {
        if (result == null) return;
        for (int i = 0; i < result.size(); i++) {
            CloudCompanyVo vo = result.get(i);
            Long id = vo.save();
            if ("1".equals(vo.isAttent) && Common.validDBId(id)) {
                AttentCloudCompanyDB attentDB = new AttentCloudCompanyDB();
                attentDB.setCloudCompanyDB(vo);
                attentDB.save();
            }
        }
    }

    /**
     * Replaces the whole followed set: the attention table is emptied first, then each incoming
     * company replaces any stored row with the same pubActId, is marked "1" and is linked again. A
     * null list throws before anything is cleared.
     */
    public static synchronized void saveAttentDBs(List<CloudCompanyVo> result) {
        AttentCloudCompanyDB.cleanAll();
        for (int i = 0; i < result.size(); i++) {
            CloudCompanyVo vo = result.get(i);
            CloudCompanyVo vo2 = queryByPPID(vo.getPubActId());
            if (vo2 != null) vo2.delete();
            vo.isAttent = "1";
            if (Common.validDBId(vo.save())) {
                AttentCloudCompanyDB attentDB = new AttentCloudCompanyDB();
                attentDB.setCloudCompanyDB(vo);
                attentDB.save();
            }
        }
    }

    /**
     * Does nothing when no stored company has this pubActId. Following saves the flag and adds a
     * link row; unfollowing saves "0" and deletes the link rows whose cloudCompanyDB equals the
     * pubActId.
     */
    public static synchronized void updateCloudAttent(long pubId, boolean isAttent2) {
        CloudCompanyVo cloudCompanyVo = new Select().from(CloudCompanyVo.class).where("pubActId=?", pubId).executeSingle();
        if (cloudCompanyVo != null) {
            cloudCompanyVo.isAttent = (isAttent2 ? "1" : "0");
            Long id = cloudCompanyVo.save();
            if (isAttent2) {
                if (Common.validDBId(id)) {
                    AttentCloudCompanyDB attentDB = new AttentCloudCompanyDB();
                    attentDB.setCloudCompanyDB(cloudCompanyVo);
                    attentDB.save();
                }
            } else new Delete().from(AttentCloudCompanyDB.class).where("cloudCompanyDB=?", cloudCompanyVo.getPubActId()).execute();
        }
    }

    public static synchronized boolean existAttentClouds() {
        return new Select().from(AttentCloudCompanyDB.class).exists();
    }

    /**
     * Returns null only if the select returns null; link rows whose company can no longer be
     * loaded are skipped, and each returned company has its flag set to "1".
     */
    public static synchronized List<CloudCompanyVo> queryAttentClouds() {
        List<AttentCloudCompanyDB> dbList = new Select().from(AttentCloudCompanyDB.class).execute();
        if (dbList != null) {
            List<CloudCompanyVo> result = new ArrayList<>();
            for (AttentCloudCompanyDB db : dbList) {
                CloudCompanyVo cloud = db.getCloudCompanyDB();
                if (cloud != null) {
                    cloud.isAttent = "1";
                    result.add(cloud);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * True when a link row exists whose cloudCompanyDB matches a stored company's pubActId equal
     * to cloudID.
     */
    public static synchronized boolean isAttent(long cloudID) {
        return new Select().from(AttentCloudCompanyDB.class).innerJoin(CloudCompanyVo.class)
                .on("NewCloudCompanyDB2.pubActId=AttentCloudCompanyDB.cloudCompanyDB").where("NewCloudCompanyDB2.pubActId=?", cloudID).exists();
    }

    /**
     * Every element must be an AttentionCompanyVo, or the cast throws. Each one is converted,
     * marked followed, saved and linked; older link rows are then removed by id range.
     */
    public static synchronized void saveAttentDBs2(List<BaseVo> result) {
        // minId is the id of the first link row saved in this batch, maxId the id of the last one;
        // both stay null if no save succeeded, and then nothing is deleted.
        Long minId = null, maxId = null;
        for (int i = 0; i < result.size(); i++) {
            AttentionCompanyVo vo = (AttentionCompanyVo) result.get(i);
            CloudCompanyVo vo2 = vo.convert2NoSavedCloudDB();
            vo2.isAttent = "1";
            if (Common.validDBId(vo2.save())) {
                AttentCloudCompanyDB attentDB = new AttentCloudCompanyDB();
                attentDB.setCloudCompanyDB(vo2);
                Long id = attentDB.save();
                if (minId == null && Common.validDBId(id)) minId = id;
                if (Common.validDBId(id)) maxId = id;
            }
        }
        // Removes attention rows outside minId..maxId, so only this batch stays. For example,
        // minId 10 and maxId 14 keep 10 to 14. When maxId is below minId, the rows outside
        // maxId..minId are deleted.
        if (minId != null) {
            if (maxId < minId)
                new Delete().from(AttentCloudCompanyDB.class).where("Id>? or Id<?", minId, maxId).execute();
            else
                new Delete().from(AttentCloudCompanyDB.class).where("Id<? or Id>?", minId, maxId).execute();
        }
    }

    /**
     * Returns one stored company with this pubActId, or null.
     */
    public static synchronized CloudCompanyVo queryByPPID(long id) {
        return new Select().from(CloudCompanyVo.class).where("pubActId=?", id).executeSingle();
    }


    /**
     * Cached first pinyin letter of pubActName, filled on first pinyinchar call.
     */
    private String character;//首字母

    @Override
    public boolean isCategory() {
        return false;
    }

    @Override
    public String pinyinchar(Context context) {
        if (character == null) character = Common.getPinYin1stChar(context, pubActName);
        return character;
    }

    @Override
    public String content() {
        return pubActName;
    }

    @Override
    public void initViewHolder(View view) {
        // The holder is kept in the view's tag, so a recycled view reuses it and hides the time
        // field only once.
        PublicFragmentAdapter.ViewHolder viewHolder = (PublicFragmentAdapter.ViewHolder) view.getTag();

        if (viewHolder == null) {
            viewHolder = new PublicFragmentAdapter.ViewHolder(view);
            viewHolder.time.setVisibility(View.GONE);
            view.setTag(viewHolder);
        }
        ((GlideImageView) viewHolder.avatar).setUrl(avatar);
        viewHolder.title.setText(pubActName);
        viewHolder.text.setText(String.valueOf(pubActId));
    }

    /**
     * Keeps the stored name in step with an incoming message: an empty ppId is ignored, a
     * non-numeric one throws from parseLong, a missing company is created with the given id and
     * name, and an existing one is renamed only when the new name is non-empty and different.
     */
    public static void updateByUnreadMsg(String ppId, String name) {
        if (TextUtils.isEmpty(ppId)) return;
        long id = Long.parseLong(ppId);
        CloudCompanyVo vo = DbOperation.getPublicById(id);
        if (vo == null) {
            vo = new CloudCompanyVo();
            vo.setPubActId(id);
            vo.setPubActName(name);
            vo.save();
        } else {
            if (!TextUtils.isEmpty(name) && !name.equals(vo.getPubActName())) {
                vo.setPubActName(name);
                vo.save();
            }
        }
    }

    /**
     * JSON shape read by parseFromResult2.
     */
    private static class CloudCompanyVo2 {
        String ppId;
        String pubActName;
        String intro;
        String lng;
        String lat;
        String addr;
        String detailedAddr;
        String telephone;
        String pubActType;
        String signature;
        String avatar;
        String logo;
        String verified;
        String isAttent;

        private String getAvatar() {
            // Falls back to logo when avatar is null or empty.
            if (TextUtils.isEmpty(avatar)) return logo;
            return avatar;
        }

        /**
         * Copies the matching fields into a new CloudCompanyVo, taking the avatar from getAvatar
         * so an empty avatar is filled from logo.
         */
        CloudCompanyVo toVo1() {
            CloudCompanyVo vo = new CloudCompanyVo();
            vo.pubActId = ppId;
            vo.addr = addr;
            vo.avatar = getAvatar();
            vo.intro = intro;
            vo.lat = lat;
            vo.lng = lng;
            vo.pubActName = pubActName;
            vo.pubActType = pubActType;
            vo.telephone = telephone;
            vo.verified = verified;
            vo.isAttent = isAttent;
            return vo;
        }
    }

    //======================公共公司实体===============
    public static class CloudCompanyVo3 {
        String pp_id;
        String company_name;
        String intro;
        String lng;
        String lat;
        String addr;
        String telephone;
        String pubActType;
        String logo;
        String certificationStatus;
        String is_Attent;
        String tel;
        String contact_phone;
        String website;

        public String getIsAttent() {
            return is_Attent;
        }

        public String getAddr() {
            return addr;
        }

        public String getAvatar() {
            return logo;
        }

        public String getIntro() {
            return intro;
        }

        public double getLat() {
            // Unparseable or missing coordinates become 0.0.
            return Common.tryParseDouble(lat, .0);
        }

        public double getLng() {
            return Common.tryParseDouble(lng, .0);
        }

        public long getPubActId() {
            // Unparseable or missing ids become -1.
            return Common.tryParseLong(pp_id, -1L);
        }

        public String getPubActName() {
            return company_name;
        }

        public int getPubActType() {
            // Unparseable or missing types become 0.
            return Common.tryParseInt(pubActType, 0);
        }

        public String getTelephone() {
            return telephone;
        }

        public String getVerified() {
            return certificationStatus;
        }

        public String getTel(){
            return tel;
        }

        public String getC_tel(){
            return contact_phone;
        }

        public String getWebsite(){
            return website;
        }

        /**
         * Maps the snake_case fields onto CloudCompanyVo, including the phone, contact phone and
         * website fields.
         */
        public CloudCompanyVo toVo1() {
            CloudCompanyVo vo = new CloudCompanyVo();
            vo.isAttent = is_Attent;
            vo.addr = addr;
            vo.avatar = logo;
            vo.intro = intro;
            vo.lat = lat;
            vo.lng = lng;
            vo.pubActId = pp_id;
            vo.pubActName = company_name;
            vo.pubActType = pubActType;
            vo.telephone = telephone;
            vo.verified = certificationStatus;
            vo.tel = tel;
            vo.c_tel = contact_phone;
            vo.web = website;
            return vo;
        }
    }
    //======================公共公司实体end===============

    //======================公共公司实体===============
    public static class CloudCompanyVo4 {
        String id;
        String name;
        String intro;
        String lng;
        String lat;
        String addr;
        String telephone;
        String avatar;
        String certification_status;
        String is_Attent;

        public String getIsAttent() {
            return is_Attent;
        }

        public String getAddr() {
            return addr;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIntro() {
            return intro;
        }

        public double getLat() {
            return Common.tryParseDouble(lat, .0);
        }

        public double getLng() {
            return Common.tryParseDouble(lng, .0);
        }

        public long getPubActId() {
            return Common.tryParseLong(id, -1L);
        }

        public String getPubActName() {
            return name;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getVerified() {
            return certification_status;
        }

        /**
         * Maps onto CloudCompanyVo; pubActType is not part of this shape and is left unset.
         */
        public CloudCompanyVo toVo1() {
            CloudCompanyVo vo = new CloudCompanyVo();
            vo.isAttent = is_Attent;
            vo.addr = addr;
            vo.avatar = avatar;
            vo.intro = intro;
            vo.lat = lat;
            vo.lng = lng;
            vo.pubActId = id;
            vo.pubActName = name;
            vo.telephone = telephone;
            vo.verified = certification_status;
            return vo;
        }
    }
    //======================公共公司实体end===============
}
