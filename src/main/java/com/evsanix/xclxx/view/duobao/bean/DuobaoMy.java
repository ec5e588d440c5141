/*
 * Two-level wrapper: DuobaoMy holds a DataBeanX, which holds a list of DataBean records. Each
 * record has a title, lucky, draw_code, st, an open_date text and an integer list named my. Values
 * are only stored and returned, with no checks.
 */
package com.evsanix.xclxx.view.duobao.bean;

import java.util.List;

public class DuobaoMy {

    /**
     * Null until setData, so callers must check it before reaching the inner list.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public static class DataBeanX {

        /**
         * Null until setData is called; there is no default empty list.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean {

            private String title;
            /**
             * Defaults to 0 when never set.
             */
            private int lucky;
            private int draw_code;
            private int st;
            /**
             * Kept as text; nothing here parses it.
             */
            private String open_date;
            /**
             * Null until setMy is called.
             */
            private List<Integer> my;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getLucky() {
                return lucky;
            }

            public void setLucky(int lucky) {
                this.lucky = lucky;
            }

            public int getDraw_code() {
                return draw_code;
            }

            public void setDraw_code(int draw_code) {
                this.draw_code = draw_code;
            }

            public int getSt() {
                return st;
            }

            public void setSt(int st) {
                this.st = st;
            }

            public String getOpen_date() {
                return open_date;
            }

            public void setOpen_date(String open_date) {
                this.open_date = open_date;
            }

            public List<Integer> getMy() {
                return my;
            }

            public void setMy(List<Integer> my) {
                this.my = my;
            }
        }
    }
}
