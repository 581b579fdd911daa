/*
 * Creator profile of uin, nickname and avatar. The fields are public and are also reached through
 * getters and setters, and the strings stay null until set.
 */
package com.belromex.app.bean;

public class CreatorInfoBean {
    public int uin;
    public String nickname;
    public String avatar;

    public int getUin() {
        return uin;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avtar) {
        this.avatar = avtar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
