/*
 * Holds one appointment record. Fields are preset to "0" or "", so a no-argument instance has no
 * null strings, though its service list is null. The JSON constructor overwrites the fields it
 * reads with org.json opt values, which turn a missing key into "" or 0 rather than the preset. It
 * also builds srvList from the "srv_list" array. store_name, store_addr and store_id are not read
 * from JSON and keep their "" presets unless a setter changes them.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: YuYueEntity
 * @Description: 预约信息
 */
public class YuYueEntity implements Serializable {

    /**
     * Filled from the same JSON "id" key as id, so the two are equal after the JSON constructor
     * and can diverge only through the setters.
     */
    private String yid = "0";
    private String id = "0";//	ID
    private String uid = "0";//	ID
    /**
     * Read from the JSON key "tag_uid", not "tag_id".
     */
    private String tag_id = "0";//	ID
    private String create_time = "";
    private String remark = "";
    private String tel = "";//	电话
    private String stime_id = "0";
    private String pid = "0";
    private String srv_ids = "0";
    private String type_id = "0";

    /**
     * The "0" presets on title, imgs_s and sdate apply only to the no-argument constructor. From
     * JSON without these keys they become "". For example, a record lacking "title" shows "0" from
     * new YuYueEntity() but "" from the JSON constructor.
     */
    private String title = "0";
    private String imgs_s = "0";
    private String sdate = "0";
    private int com_sum = 0;
    private int up_num = 0;
    private int price = 0;
    private int price2 = 0;

    private int status = 0;
    private String cnick_name = "";
    private String pnick_name = "";
    private String store_name = "";
    private String store_addr = "";
    private String store_id = "";
    /**
     * Read from the JSON key "ranges", not "range".
     */
    private String range = "";

    /**
     * Stays null after the no-argument constructor, and after JSON whose "srv_list" is missing or
     * empty, so callers must check for null before iterating.
     */
    private List<PriceInfo> srvList;

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getCnick_name() {
        return cnick_name;
    }

    public void setCnick_name(String cnick_name) {
        this.cnick_name = cnick_name;
    }

    public String getPnick_name() {
        return pnick_name;
    }

    public void setPnick_name(String pnick_name) {
        this.pnick_name = pnick_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_addr() {
        return store_addr;
    }

    public void setStore_addr(String store_addr) {
        this.store_addr = store_addr;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getStime_id() {
        return stime_id;
    }

    public void setStime_id(String stime_id) {
        this.stime_id = stime_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSrv_ids() {
        return srv_ids;
    }

    public void setSrv_ids(String srv_ids) {
        this.srv_ids = srv_ids;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public List<PriceInfo> getSrvList() {
        return srvList;
    }

    public void setSrvList(List<PriceInfo> srvList) {
        this.srvList = srvList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgs_s() {
        return imgs_s;
    }

    public void setImgs_s(String imgs_s) {
        this.imgs_s = imgs_s;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public int getCom_sum() {
        return com_sum;
    }

    public void setCom_sum(int com_sum) {
        this.com_sum = com_sum;
    }

    public int getUp_num() {
        return up_num;
    }

    public void setUp_num(int up_num) {
        this.up_num = up_num;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public YuYueEntity() {
    }

    /**
     * j must be non-null. optInt truncates com_sum, up_num, price, price2 and status, so a JSON
     * price of 30.5 becomes 30.
     */
    public YuYueEntity(JSONObject j) {
        yid = j.optString("id");
        id = j.optString("id");
        uid = j.optString("uid");
        tag_id = j.optString("tag_uid");
        pnick_name = j.optString("pnick_name");
        create_time = j.optString("create_time");
        remark = j.optString("remark");
        tel = j.optString("tel");
        stime_id = j.optString("stime_id");
        pid = j.optString("pid");
        srv_ids = j.optString("srv_ids");
        type_id = j.optString("type_id");
        com_sum = j.optInt("com_sum");
        title = j.optString("title");
        up_num = j.optInt("up_num");
        price = j.optInt("price");
        imgs_s = j.optString("imgs_s");
        sdate = j.optString("sdate");
        price2 = j.optInt("price2");
        status = j.optInt("status");
        range = j.optString("ranges");
        cnick_name = j.optString("cnick_name");

        JSONArray jArr = new JSONArray();
        jArr = j.optJSONArray("srv_list");
        // The list is created only when the array has at least one element; otherwise srvList
        // keeps its null.
        if (jArr != null && jArr.length() > 0) {
            srvList = new ArrayList<>();
            for (int i = 0; i < jArr.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed on to PriceInfo. No exception is caught in this loop, so anything
                // PriceInfo throws reaches the caller.
                PriceInfo entity = new PriceInfo(jArr.optJSONObject(i));
                srvList.add(entity);
            }
        }
    }
}
