/*
 * Gson target for the store filter: a list of attributes, each holding its options. The Java field
 * names match the JSON keys exactly, snake_case included, so renaming a field silently breaks
 * parsing. Attributes and options each carry an id, a name and an optional alias. The alias
 * getters fall back to the name, so a missing alias key shows the plain name.
 */
package com.belromex.app.bean;

import java.util.List;

/**
 * 门店筛选条件，由 Gson 从 GetHotMerchantCondResponse.json 解析。
 * 例：{"attrs":[{"attr_id":1,"attr_name":"地区","attr_alias_name":"地区",
 * "options":[{"option_id":0,"option_name":"全部","option_alias_name":"全部"}]}]}
 */
public class HotMerchantBean {

    /**
     * Null when the JSON has no attrs key, because Gson leaves absent fields at their defaults.
     */
    private List<AttrsBean> attrs;

    public List<AttrsBean> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<AttrsBean> attrs) {
        this.attrs = attrs;
    }

    /**
     * 一个筛选属性（门店页的一个tab）
     */
    public static class AttrsBean {
        /**
         * An absent attr_id stays 0, the int default.
         */
        private int attr_id;
        private String attr_name;
        private String attr_alias_name;// 显示名
        private List<OptionsBean> options;

        public int getAttr_id() {
            return attr_id;
        }

        public void setAttr_id(int attr_id) {
            this.attr_id = attr_id;
        }

        public String getAttr_name() {
            return attr_name;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }

        /**
         * 显示名，没有别名时用属性名
         */
        public String getAttr_alias_name() {
            // Only null falls back to the name. An alias sent as an empty string is returned as
            // empty, not replaced by attr_name.
            return attr_alias_name != null ? attr_alias_name : attr_name;
        }

        public void setAttr_alias_name(String attr_alias_name) {
            this.attr_alias_name = attr_alias_name;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        /**
         * 属性的一个选项
         */
        public static class OptionsBean {
            private int option_id;
            private String option_name;
            private String option_alias_name;// 显示名

            public int getOption_id() {
                return option_id;
            }

            public void setOption_id(int option_id) {
                this.option_id = option_id;
            }

            public String getOption_name() {
                return option_name;
            }

            public void setOption_name(String option_name) {
                this.option_name = option_name;
            }

            /**
             * 显示名，没有别名时用选项名
             */
            public String getOption_alias_name() {
                // Same rule as the attribute alias: only null falls back to option_name. For
                // example, a missing option_alias_name with option_name 全部 returns 全部.
                return option_alias_name != null ? option_alias_name : option_name;
            }

            public void setOption_alias_name(String option_alias_name) {
                this.option_alias_name = option_alias_name;
            }
        }
    }
}
