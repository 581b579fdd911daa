/*
 * Serializable third-party login record of platform code, openid and token. These start as 0 and
 * empty strings, so the getters return non-null until a setter stores null.
 */
package com.belromex.app.bean;

import java.io.Serializable;

public class ThirdAccountBean implements Serializable{
    public int thirdPlatform = 0;

    public String openid = "";

    public String token = "";


    public int getThirdPlatform(){
        return  this.thirdPlatform;
    }
    public String getOpenid(){
        return this.openid;
    }
    public String getToken(){
        return this.token;
    }
    public void setThirdPlatform(int tp){
        this.thirdPlatform = tp;
    }
    public void setOpenid(String openid){
        this.openid = openid;
    }
    public void setToken(String token){
    this.token = token;
}


}
