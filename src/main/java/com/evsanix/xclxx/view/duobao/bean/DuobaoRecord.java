/*
 * Three-level wrapper: DuobaoRecord holds a DataBeanX, which holds a list of DataBean records, and
 * each record may hold a list of TenBean entries. A record has a type, nickname, title, draw_code,
 * numa, num, mod_num, first_num and avatar. Each TenBean has a nickname and a created_at text.
 * Values are only stored and returned, with no checks or conversion.
 */
package com.evsanix.xclxx.view.duobao.bean;

import java.util.List;

public class DuobaoRecord {

    /**
     * Null until setData, so reaching the records through getData().getData() needs a null check
     * at both levels.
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

            private int type;
            private String nickname;
            private String title;
            private int draw_code;
            /**
             * The only long field, so it holds values beyond the int range that num, mod_num and
             * first_num can hold.
             */
            private long numa;
            /**
             * These int fields read 0 when never set, which cannot be told apart from a set 0.
             */
            private int num;
            private int mod_num;
            private int first_num;
            private String avatar;
            /**
             * Null until setTen, so code walking the entries must check it first.
             */
            private List<TenBean> ten;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getDraw_code() {
                return draw_code;
            }

            public void setDraw_code(int draw_code) {
                this.draw_code = draw_code;
            }

            public long getNuma() {
                return numa;
            }

            public void setNuma(long numa) {
                this.numa = numa;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public int getMod_num() {
                return mod_num;
            }

            public void setMod_num(int mod_num) {
                this.mod_num = mod_num;
            }

            public int getFirst_num() {
                return first_num;
            }

            public void setFirst_num(int first_num) {
                this.first_num = first_num;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public List<TenBean> getTen() {
                return ten;
            }

            public void setTen(List<TenBean> ten) {
                this.ten = ten;
            }

            /**
             * One entry of a record's ten list.
             */
            public static class TenBean {

                private String nickname;
                /**
                 * Kept as text; nothing here parses it as a time.
                 */
                private String created_at;

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public void setCreated_at(String created_at) {
                    this.created_at = created_at;
                }
            }
        }
    }
}
