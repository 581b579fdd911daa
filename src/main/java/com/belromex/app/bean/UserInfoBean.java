/*
 * Public-field profile record with getters only for nickname and region. Text fields start as "",
 * and uin and gender start at 0.
 */
package com.belromex.app.bean;

import java.io.Serializable;

/**
 * 用户信息实体类，由 ClassUtil 从 CsBase.UserInfo 转换而来。
 */
public class UserInfoBean implements Serializable {
    public int uin;
    public String nickname = "";
    public String avatar = "";// 头像url
    public int gender;
    public String region = "";
    public String intro = "";// 个人简介

    public String getNickname() {
        return nickname;
    }

    public String getRegion() {
        return region;
    }
}
