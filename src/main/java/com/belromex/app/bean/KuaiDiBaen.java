package com.belromex.app.bean;

import java.util.List;

/**
 * 快递信息bean
 */
public class KuaiDiBaen {

    /**
     * message : ok
     * state : 3
     * status : 200
     * condition : F00
     * ischeck : 1
     * com : yuantong
     * nu : 11111111111
     *
     */

    public String message;
    /**
     * state, status and ischeck are strings, so the sample's 3, 200 and 1 compare as text.
     */
    public String state;
    public String status;
    public String condition;
    public String ischeck;
    public String com;
    public String nu;
    /**
     * context : 上海分拨中心/装件入车扫描
     */

    public List<DataBean> data;


    /**
     * One tracking step per entry in data.
     */
    public static class DataBean {
        public String context;
        public String time;
        public String ftime;

    }
}
