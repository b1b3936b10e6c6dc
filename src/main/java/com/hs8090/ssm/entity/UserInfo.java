/*
 * Holds the logged-in user's profile and keeps part of it mirrored in the "SSM_LOGIN" key-value
 * store through the SP helper. saveLoginInfo copies a login JSON object straight into that store.
 * getUserSP later rebuilds a UserInfo from the store by calling the setters with stored values or
 * defaults. Fourteen setters write to the store before setting the field, so changes made through
 * them survive the next getUserSP; the others change only the in-memory object. Store keys must
 * match across saveLoginInfo, getUserSP and the setters, and some differ from field names, such as
 * "nickName" for niceName and "my_txt" for my_text.
 */
package com.hs8090.ssm.entity;

import android.content.Context;
import android.util.Log;

import com.hs8090.utils.SP;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @ClassName: UserInfo
 * @Description: 用户信息实体
 */
public class UserInfo implements Serializable {
    /**
     * Context used by the persisting setters. Each of them writes to the "SSM_LOGIN" store first
     * and then sets the field. It is not serialized.
     */
    private transient Context mContext;

    private String id;// uid
    private String acc;// 手机号
    private String uname;// 用户名
    private String age;
    private String head_img;// 头像
    private String niceName;// 昵称
    private String my_text;// 个性签名
    private String addr;// 地址
    /**
     * setMoney does not persist, so this balance comes only from the "money" entry that
     * saveLoginInfo writes, read back by getUserSP with 0.0f as the default.
     */
    private float money;
    private float lat;// 纬度
    private float lng;// 经度
    private int sex;
    private String work_years;
    private int friend_num;// 好友数量
    private int up_num;// 点赞数
    private int score;// 评分
    private int com_num;// 评论数量
    private int uref_num;

    private int utype;
    private String job_id;// 职位ID
    private String store_id;// 店铺ID
    private String reg_date;// 注册时间
    private int is_auth;// 是否认证
    private String tel;// 电话
    private String city;// 所在城市
    private String yuyue_day;
    private String store_name;
    private String store_addr;

    /**
     * The persisting setters write through the context given here. Because the field is transient,
     * an instance that has been serialized and read back holds a null context.
     */
    public UserInfo(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Writes one store entry per listed JSON key and touches no instance fields; a null json skips
     * every write. Missing keys are stored as the org.json fallbacks: "" for optString, 0 for
     * optInt and NaN for optDouble. For example, a login reply without "money" makes the stored
     * value NaN, not 0.
     */
    public static void saveLoginInfo(Context mContext, JSONObject json) {
        if (json != null && !"".equals(json)) {
            SP.putSP(mContext, "SSM_LOGIN", "id", json.optString("id"));
            SP.putSP(mContext, "SSM_LOGIN", "acc", json.optString("acc"));
            SP.putSP(mContext, "SSM_LOGIN", "uname", json.optString("uname"));
            SP.putSP(mContext, "SSM_LOGIN", "head_img", json.optString("head_img"));
            SP.putSP(mContext, "SSM_LOGIN", "nickName", json.optString("nickName"));
            SP.putSP(mContext, "SSM_LOGIN", "sex", json.optInt("sex"));
            SP.putSP(mContext, "SSM_LOGIN", "my_txt", json.optString("my_txt"));
            SP.putSP(mContext, "SSM_LOGIN", "addr", json.optString("addr"));
            // optDouble yields a double; the cast narrows it to float to match the float fields
            // and the float reads in getUserSP, here and for lat and lng.
            SP.putSP(mContext, "SSM_LOGIN", "money", (float) json.optDouble("money"));
            SP.putSP(mContext, "SSM_LOGIN", "lat", (float) json.optDouble("lat"));
            SP.putSP(mContext, "SSM_LOGIN", "lng", (float) json.optDouble("lng"));

            SP.putSP(mContext, "SSM_LOGIN", "work_years", json.optString("work_years"));
            SP.putSP(mContext, "SSM_LOGIN", "friend_num", json.optInt("friend_num"));
            SP.putSP(mContext, "SSM_LOGIN", "up_num", json.optInt("up_num"));
            SP.putSP(mContext, "SSM_LOGIN", "score", json.optInt("score"));
            SP.putSP(mContext, "SSM_LOGIN", "com_num", json.optInt("com_num"));
            SP.putSP(mContext, "SSM_LOGIN", "uref_num", json.optInt("uref_num"));
            SP.putSP(mContext, "SSM_LOGIN", "utype", json.optInt("utype"));
            SP.putSP(mContext, "SSM_LOGIN", "job_id", json.optString("job_id"));
            SP.putSP(mContext, "SSM_LOGIN", "store_id", json.optString("store_id"));
            SP.putSP(mContext, "SSM_LOGIN", "reg_date", json.optString("reg_date"));
            SP.putSP(mContext, "SSM_LOGIN", "is_auth", json.optInt("is_auth"));
            SP.putSP(mContext, "SSM_LOGIN", "tel", json.optString("tel"));
            SP.putSP(mContext, "SSM_LOGIN", "city", json.optString("city"));
            SP.putSP(mContext, "SSM_LOGIN", "yuyue_day", json.optString("yuyue_day"));

            SP.putSP(mContext, "SSM_LOGIN", "store_name", json.optString("store_name"));
            SP.putSP(mContext, "SSM_LOGIN", "store_addr", json.optString("store_addr"));
        }
    }

    /**
     * Builds a new instance bound to mContext and fills each of its fields from the store, with ""
     * or 0 as defaults except for city and store_id. Because setters such as setCity and
     * setStore_id persist, this read also writes back. On an empty store, city is saved as its
     * default string and store_id as "0", so later reads find those keys present.
     */
    public static UserInfo getUserSP(Context mContext) {
        UserInfo u = new UserInfo(mContext);
        try {
            u.setAddr(SP.getStringSP(mContext, "SSM_LOGIN", "addr", ""));
            u.setAge(SP.getStringSP(mContext, "SSM_LOGIN", "age", ""));
            u.setCity(SP.getStringSP(mContext, "SSM_LOGIN", "city", "北京"));
            u.setCom_num(SP.getIntSP(mContext, "SSM_LOGIN", "com_num", 0));
            u.setFriend_num(SP.getIntSP(mContext, "SSM_LOGIN", "friend_num", 0));
            u.setHead_img(SP.getStringSP(mContext, "SSM_LOGIN", "head_img", ""));
            u.setId(SP.getStringSP(mContext, "SSM_LOGIN", "id", ""));
            u.setIs_auth(SP.getIntSP(mContext, "SSM_LOGIN", "is_auth", 0));
            u.setJob_id(SP.getStringSP(mContext, "SSM_LOGIN", "job_id", ""));
            u.setLat(SP.getFloatSP(mContext, "SSM_LOGIN", "lat", 0.0f));
            u.setLng(SP.getFloatSP(mContext, "SSM_LOGIN", "lng", 0.0f));
            u.setMoney(SP.getFloatSP(mContext, "SSM_LOGIN", "money", 0.0f));
            u.setMy_text(SP.getStringSP(mContext, "SSM_LOGIN", "my_txt", ""));
            u.setNiceName(SP.getStringSP(mContext, "SSM_LOGIN", "nickName", ""));
            u.setAcc(SP.getStringSP(mContext, "SSM_LOGIN", "acc", ""));
            u.setReg_date(SP.getStringSP(mContext, "SSM_LOGIN", "reg_date", ""));
            u.setScore(SP.getIntSP(mContext, "SSM_LOGIN", "score", 0));
            u.setSex(SP.getIntSP(mContext, "SSM_LOGIN", "sex", 0));
            // The default is "0" rather than "", and setStore_id stores it when no entry exists.
            u.setStore_id(SP.getStringSP(mContext, "SSM_LOGIN", "store_id", "0"));
            u.setUname(SP.getStringSP(mContext, "SSM_LOGIN", "uname", ""));
            u.setUp_num(SP.getIntSP(mContext, "SSM_LOGIN", "up_num", 0));
            u.setUref_num(SP.getIntSP(mContext, "SSM_LOGIN", "uref_num", 0));
            u.setUtype(SP.getIntSP(mContext, "SSM_LOGIN", "utype", 0));
            u.setWork_years(SP.getStringSP(mContext, "SSM_LOGIN", "work_years", ""));
            u.setYuyue_day(SP.getStringSP(mContext, "SSM_LOGIN", "yuyue_day", ""));
            u.setTel(SP.getStringSP(mContext, "SSM_LOGIN", "tel", ""));

            u.setStore_name(SP.getStringSP(mContext, "SSM_LOGIN", "store_name", ""));
            u.setStore_addr(SP.getStringSP(mContext, "SSM_LOGIN", "store_addr", ""));
        } catch (Exception e) {
            // A failure in any getter or setter skips the remaining calls, and the partly filled
            // instance is still returned. Fields after the failing call stay null or 0, so getId
            // then falls back to "0" if id was not reached.
            Log.w("UserInfo", " 165 --获取登陆信息异常 ");
        }

        return u;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        // The store is written before the field is assigned, so if putSP throws, the field keeps
        // its old value; the other persisting setters use the same order.
        SP.putSP(mContext, "SSM_LOGIN", "store_name", store_name);
        this.store_name = store_name;
    }

    public String getStore_addr() {
        return store_addr;
    }

    public void setStore_addr(String store_addr) {
        SP.putSP(mContext, "SSM_LOGIN", "store_addr", store_addr);
        this.store_addr = store_addr;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        SP.putSP(mContext, "SSM_LOGIN", "tel", tel);
        this.tel = tel;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        SP.putSP(mContext, "SSM_LOGIN", "city", city);
        this.city = city;
    }

    /**
     * Maps only null to "0". After getUserSP with no stored id, the field is "" and is returned as
     * "", not "0".
     */
    public String getId() {
        return id == null ? "0" : id;
    }

    /**
     * Changes only the field; the stored "id" entry is written by saveLoginInfo.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String phone) {
        this.acc = phone;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        SP.putSP(mContext, "SSM_LOGIN", "head_img", head_img);
        this.head_img = head_img;
    }

    public String getNiceName() {
        return niceName;
    }

    public void setNiceName(String niceName) {
        // Persists under "nickName", the key saveLoginInfo and getUserSP also use, not under the
        // field name.
        SP.putSP(mContext, "SSM_LOGIN", "nickName", niceName);
        this.niceName = niceName;
    }

    public String getAge() {
        return age;
    }

    /**
     * Changes only the field, and saveLoginInfo writes no "age" entry, so getUserSP reads its ""
     * default unless that key already exists.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        SP.putSP(mContext, "SSM_LOGIN", "sex", sex);
        this.sex = sex;
    }

    public String getMy_text() {
        return my_text;
    }

    public void setMy_text(String my_text) {
        // Persists under "my_txt", matching saveLoginInfo and getUserSP rather than the field
        // name.
        SP.putSP(mContext, "SSM_LOGIN", "my_txt", my_text);
        this.my_text = my_text;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        SP.putSP(mContext, "SSM_LOGIN", "addr", addr);
        this.addr = addr;
    }

    public float getMoney() {
        return money;
    }

    /**
     * Changes only the field, so a balance set here is replaced by the stored "money" value on the
     * next getUserSP.
     */
    public void setMoney(float money) {
        this.money = money;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        // Coordinates are stored and kept as float, which holds about seven significant digits, so
        // finer digits of a precise latitude or longitude are rounded.
        SP.putSP(mContext, "SSM_LOGIN", "lat", lat);
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        SP.putSP(mContext, "SSM_LOGIN", "lng", lng);
        this.lng = lng;
    }

    public String getWork_years() {
        return work_years;
    }

    public void setWork_years(String work_years) {
        this.work_years = work_years;
    }

    public int getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(int friend_num) {
        this.friend_num = friend_num;
    }

    public int getUp_num() {
        return up_num;
    }

    public void setUp_num(int up_num) {
        this.up_num = up_num;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCom_num() {
        return com_num;
    }

    public void setCom_num(int com_num) {
        this.com_num = com_num;
    }

    public int getUref_num() {
        return uref_num;
    }

    public void setUref_num(int uref_num) {
        this.uref_num = uref_num;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        SP.putSP(mContext, "SSM_LOGIN", "store_id", store_id);
        this.store_id = store_id;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        // Persists, whereas setUtype and setScore change only the in-memory value.
        SP.putSP(mContext, "SSM_LOGIN", "is_auth", is_auth);
        this.is_auth = is_auth;
    }

    public String getYuyue_day() {
        return yuyue_day;
    }

    public void setYuyue_day(String yuyue_day) {
        SP.putSP(mContext, "SSM_LOGIN", "yuyue_day", yuyue_day);
        this.yuyue_day = yuyue_day;
    }
}
