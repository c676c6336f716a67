/*
 * Holds the home-page module list parsed from the menu/list response. The outer object carries one
 * list, and each entry gives a tile's title, image address, open mode and link. fastjson fills the
 * fields through the public no-argument constructors and setters, so the setter names must match
 * the JSON keys.
 */
package com.fenvero.jsgnsmrz.bean;

import java.util.ArrayList;

/**
 * 首页模块列表（menu/list 的应答 {data:[{title, imgurl, openType, linkurl}]}），用 fastjson 解析
 */
public class HomeModuleBean {
    /**
     * Null when the response has no data key, so check it before iterating.
     */
    private ArrayList<ModuleList> data;

    public ArrayList<ModuleList> getData() {
        return data;
    }

    public void setData(ArrayList<ModuleList> data) {
        this.data = data;
    }

    public static class ModuleList {
        private String title;
        private String imgurl;
        private String openType;// "1"：应用内网页打开 linkurl；"2"：原生页面
        private String linkurl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getOpenType() {
            return openType;
        }

        public void setOpenType(String openType) {
            this.openType = openType;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }
    }
}
