/*
 * Holds one work item's detail, built either empty with the no-argument constructor and filled
 * through setters, or in one step from a JSON object. The JSON constructor copies each scalar with
 * the org.json opt methods, so a missing key gives "" or 0 instead of an exception. It then turns
 * the "serv_list" array into PriceInfo objects. Both constructors leave serv_list as a non-null
 * list, so callers can iterate it without a null check unless setServ_list was given null.
 */
package com.hs8090.ssm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WorksDetailEntity
 * @Description: 作品详情
 */
public class WorksDetailEntity implements Serializable {
    private String id;//	String	ID
    private int up_num;//	Number	点赞数
    /**
     * Filled from the JSON key "com_num", not "com_sum"; a reply that carries only "com_sum"
     * leaves this 0.
     */
    private int com_sum;//	Number	评论数
    /**
     * optInt truncates fractional numbers, so a JSON price of 19.9 becomes 19; price_old is read
     * the same way.
     */
    private int price;//	Number	价格
    private int utype;//	Number	用户类型

    private int is_auth;//	Number	是否认证
    private int score;//	Number	评分
    private int is_fav;//	Number	是否收藏
    private int is_up;//	Number	是否点赞
    private String uid;//	String	ID
    private String sdate;//	String	时间
    private String fdate;//	String	时间
    private String title;//	String	标题
    private String cont;//	String	内容
    private String imgs;//	String	多图
    private String imgs_s;//	String	多图
    private String serv_ids;//	String	项目ID
    private String city;//	String	城市
    private String type_id;//	String	分类ID
    private String head_img;//	String	头像
    private String user_name;//	String	用户名
    private String store_id;//	String	工作室ID
    private String store_name;//	String	工作室名称
    private String comment;
    private String range;
    private String end_date;
    private String addr;
    private int price_old;
    /**
     * Starts as "" only for the no-argument constructor; the JSON constructor overwrites it, and
     * optString also yields "" when the key is missing.
     */
    private String store_addr = "";
    private String work_years;

    public String getWork_years() {
        return work_years;
    }

    public void setWork_years(String work_years) {
        this.work_years = work_years;
    }

    public int getPrice_old() {
        return price_old;
    }

    public void setPrice_old(int price_old) {
        this.price_old = price_old;
    }

    /**
     * Entries follow the order of the JSON "serv_list" array. After either constructor the list
     * exists, empty when nothing was parsed.
     */
    private List<PriceInfo> serv_list;//项目

    public String getStore_addr() {
        return store_addr;
    }

    public void setStore_addr(String store_addr) {
        this.store_addr = store_addr;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getUp_num() {
        return up_num;
    }

    public void setUp_num(int up_num) {
        this.up_num = up_num;
    }

    public int getCom_sum() {
        return com_sum;
    }

    public void setCom_sum(int com_sum) {
        this.com_sum = com_sum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_up() {
        return is_up;
    }

    public void setIs_up(int is_up) {
        this.is_up = is_up;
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

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getImgs_s() {
        return imgs_s;
    }

    public void setImgs_s(String imgs_s) {
        this.imgs_s = imgs_s;
    }

    public String getServ_ids() {
        return serv_ids;
    }

    public void setServ_ids(String serv_ids) {
        this.serv_ids = serv_ids;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<PriceInfo> getServ_list() {
        return serv_list;
    }

    public void setServ_list(List<PriceInfo> serv_list) {
        this.serv_list = serv_list;
    }

    /**
     * Every other field keeps its Java default of null or 0, except store_addr, which is "".
     * serv_list gets an empty ArrayList so that getServ_list does not return null.
     */
    public WorksDetailEntity() {
        serv_list = new ArrayList<PriceInfo>();
    }

    /**
     * j must be non-null, since its first use is a method call. Every scalar read uses an opt
     * method, so absent keys or mismatched types do not throw here. Only the array loop below can
     * throw, and its exception is caught.
     */
    public WorksDetailEntity(JSONObject j) {
        id = j.optString("id");
        up_num = j.optInt("up_num");
        com_sum = j.optInt("com_num");
        price = j.optInt("price");
        utype = j.optInt("utype");
        is_auth = j.optInt("is_auth");
        score = j.optInt("score");
        is_fav = j.optInt("is_fav");
        is_up = j.optInt("is_up");
        uid = j.optString("uid");
        sdate = j.optString("sdate");
        fdate = j.optString("fdate");
        title = j.optString("title");
        cont = j.optString("cont");
        imgs = j.optString("imgs");
        imgs_s = j.optString("imgs_s");
        serv_ids = j.optString("serv_ids");
        city = j.optString("city");
        type_id = j.optString("type_id");
        head_img = j.optString("head_img");
        user_name = j.optString("user_name");
        store_id = j.optString("store_id");
        store_name = j.optString("store_name");
        comment = j.optString("comment");
        range = j.optString("range");
        end_date = j.optString("end_date");
        addr = j.optString("addr");
        price_old = j.optInt("price_old");
        store_addr = j.optString("store_addr");
        work_years = j.optString("work_years");


        // Created before the array is read so that the list exists even when the key is absent or
        // the array is empty.
        serv_list = new ArrayList<PriceInfo>();
        JSONArray jArr = j.optJSONArray("serv_list");
        try {
            // optJSONArray returns null when the key is missing or its value is not an array, and
            // an empty array skips the loop; in both cases the list stays empty.
            if (jArr != null && jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    // getJSONObject throws JSONException for an element that is not an object. The
                    // catch then ends the loop and keeps the entries added so far. For example,
                    // with the array [object, "x", object], the list holds one PriceInfo.
                    PriceInfo info = new PriceInfo(jArr.getJSONObject(i));
                    serv_list.add(info);
                }
            }
        } catch (JSONException e) {
            // The exception is printed and swallowed, so construction still succeeds with a
            // shorter serv_list.
            e.printStackTrace();
        }
    }
}
