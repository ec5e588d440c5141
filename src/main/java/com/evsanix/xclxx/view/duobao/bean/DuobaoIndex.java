/*
 * Data holder for an id, an integer list named my and a list of ProdsBean items, each with an id,
 * name, image url text and type. Values go in and out only through getters and setters, with no
 * checks or conversion.
 */
package com.evsanix.xclxx.view.duobao.bean;

import java.util.ArrayList;
import java.util.List;

public class DuobaoIndex {

    private int id;
    /**
     * Null until setMy is called.
     */
    private List<Integer> my;
    /**
     * Starts as an empty list, so getProds returns a list unless setProds was given null.
     */
    private List<ProdsBean> prods = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getMy() {
        return my;
    }

    public void setMy(List<Integer> my) {
        this.my = my;
    }

    public List<ProdsBean> getProds() {
        return prods;
    }

    public void setProds(List<ProdsBean> prods) {
        this.prods = prods;
    }

    /**
     * One item of the prods list; its fields stay 0 or null until set.
     */
    public static class ProdsBean {

        private int id;
        private String name;
        private String imgurl;
        private int type;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
