/*
 * Serializable holder for profile and token fields fetched from a third-party login. Every field
 * is a String with a plain getter and setter, and none has a default, so each one reads null until
 * assigned. Which of uid and openid gets filled depends on the login provider, as the field
 * comments note.
 */
package com.belromex.app.bean;

import java.io.Serializable;

/**
 * 第三方登录（微信、QQ、新浪微博）取回的用户信息，旧版网页登录用
 */
public class UserInfo implements Serializable {

    /** 昵称 */
    private String nickname;
    /** 头像地址 */
    private String figureurl;
    /** AccessToken */
    private String accessToken;
    /** 新浪微博uid */
    private String uid;
    /** QQ、微信openid */
    private String openid;
    /** 过期时间 */
    private String expiresIn;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getExpiresIn() {
        // expiresIn is kept as the text received. Nothing here parses it or compares it with the
        // current time.
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
