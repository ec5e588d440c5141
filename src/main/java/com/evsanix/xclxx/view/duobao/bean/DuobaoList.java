/*
 * Two-level wrapper: DuobaoList holds a DataBeanX, which holds a list of DataBean records. Each
 * record has a nickname, a draw_code, a time text and an avatar text. Values are only stored and
 * returned, with no checks.
 */
package com.evsanix.xclxx.view.duobao.bean;

import java.util.List;

public class DuobaoList {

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

            private String nickname;
            private int draw_code;
            /**
             * Kept as text; nothing here parses it.
             */
            private String time;
            private String avatar;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getDraw_code() {
                return draw_code;
            }

            public void setDraw_code(int draw_code) {
                this.draw_code = draw_code;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }
    }
}
