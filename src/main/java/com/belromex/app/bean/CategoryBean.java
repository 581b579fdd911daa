/*
 * Navigation category tree. Each CategoryBean and ChildrenEntity carries an icon, name, id, query
 * and sort value, plus a list of child entries that can nest to any depth.
 */
package com.belromex.app.bean;

import java.util.LinkedList;

/**
 * 分类图实体对象
 */
public class CategoryBean {
    public String icon;
    public String name;
    public int nav_id;
    public String query;

    public int sort;
    public LinkedList<ChildrenEntity> children;

    @Override
    public String toString() {
        // children is printed through LinkedList.toString, which calls each child's toString, so
        // the whole subtree appears; a null list prints as null.
        return "CategoryBean{" +
                "icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", nav_id=" + nav_id +
                ", query='" + query + '\'' +
                ", sort=" + sort +
                ", children=" + children +
                '}';
    }

    /**
     * 子分类，按sort升序比较
     */
    public static class ChildrenEntity implements Comparable<ChildrenEntity>{
        public String icon;
        public String name;
        public int nav_id;
        public String query;

        public int sort;
        public LinkedList<ChildrenEntity> children;

        @Override
        public int compareTo(ChildrenEntity another) {
            // Subtraction gives the order: sort 3 against 5 yields -2, so 3 comes first, and equal
            // sort values yield 0.
            return sort - another.sort;
        }

        @Override
        public String toString() {
            return "ChildrenEntity{" +
                    "icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", nav_id=" + nav_id +
                    ", query='" + query + '\'' +
                    ", sort=" + sort +
                    ", children=" + children +
                    '}';
        }
    }
}
