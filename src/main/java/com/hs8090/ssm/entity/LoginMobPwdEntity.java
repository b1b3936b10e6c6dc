/*
 * Saves and reads the account and password strings. It passes the group name SSM_acc and the keys
 * acc and pwd to SP. getMobPwdEntity builds an entity from those keys, saveAccInfo writes them,
 * and clearAcc clears the group.
 */
package com.hs8090.ssm.entity;

import android.content.Context;

import com.hs8090.utils.SP;

import java.io.Serializable;

public class LoginMobPwdEntity implements Serializable {

    private String acc;// 手机号
    private String md5pwd;// 密码

    /**
     * "0" is passed as the fallback for both keys. If SP throws, the method returns null instead
     * of a half-filled entity, so callers must check for null.
     */
    public static LoginMobPwdEntity getMobPwdEntity(Context mContext) {
        LoginMobPwdEntity entity = new LoginMobPwdEntity();
        try {
            entity.setAcc(SP.getStringSP(mContext, "SSM_acc", "acc", "0"));
            entity.setMd5pwd(SP.getStringSP(mContext, "SSM_acc", "pwd", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    /**
     * The group and key names here must match the ones getMobPwdEntity reads, or saved values
     * won't be found.
     */
    public static void saveAccInfo(Context mContext, String acc, String md5PWD) {
        SP.putSP(mContext, "SSM_acc", "pwd", md5PWD);
        SP.putSP(mContext, "SSM_acc", "acc", acc);
    }

    public static void clearAcc(Context mContext) {
        SP.clearSP(mContext, "SSM_acc");
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    public String getMd5pwd() {
        return md5pwd;
    }

    public void setMd5pwd(String md5pwd) {
        this.md5pwd = md5pwd;
    }

}
