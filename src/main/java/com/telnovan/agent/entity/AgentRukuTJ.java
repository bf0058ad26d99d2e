/*
 * Reply to an agent goods-receipt scan, parsed by Gson: its data object holds msg, the text to
 * show, and showMsg, the code ("1" to "4") that picks how AgentRukuDetailActivity reacts. Other
 * fields of the reply are ignored.
 */
package com.telnovan.agent.entity;

public class AgentRukuTJ {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String msg;
        private String showMsg;

        public String getMsg() {
            return msg;
        }

        public String getShowMsg() {
            return showMsg;
        }
    }
}
