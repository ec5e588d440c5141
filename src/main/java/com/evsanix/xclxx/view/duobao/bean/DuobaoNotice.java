/*
 * Holds a list of DataBean entries, each with one note text; the list sits directly on this class,
 * not under a nested data object.
 */
package com.evsanix.xclxx.view.duobao.bean;

import java.util.List;

public class DuobaoNotice {

    /**
     * Null until setData is called.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String note;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
