/*
 * Models a response of one status string plus a list of nested DataBean rows, each holding six
 * string fields with plain accessors. No field is validated, and both the list and the status stay
 * null until their setters run.
 */
package com.telnovan.agent.entity;

import java.util.List;

public class ruku { private String status;

    /**
     * getData hands back the stored list reference itself, so changes made through it show up in
     * this object.
     */
    private List<DataBean> data;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so rows can be created without an enclosing ruku instance. Its material field
     * is named MATNR, while Factory_tk_barinfo uses MATRN, so copying between the two must map
     * that name explicitly.
     */
    public static class DataBean {
        private String BARCODE;
        /**
         * Raw string with no date format enforced.
         */
        private String CRADATE;
        private String MATNR;
        private String DESCR;
        private String DELIVERY;
        private String KUNNR;

        public String getKUNNR() {
            return KUNNR;
        }

        /**
         * The parameter is spelled kUNNR, so assigning the bare field name works without "this.".
         * Renaming the parameter to KUNNR would make this line assign the parameter to itself.
         */
        public void setKUNNR(String kUNNR) {
            KUNNR = kUNNR;
        }


        public String getCRADATE() {
            return CRADATE;
        }

        public void setCRADATE(String CRADATE) {
            this.CRADATE = CRADATE;
        }

        public String getBARCODE() {
            return BARCODE;
        }

        public void setBARCODE(String BARCODE) {
            this.BARCODE = BARCODE;
        }

        public String getMATNR() {
            return MATNR;
        }

        public void setMATNR(String MATNR) {
            this.MATNR = MATNR;
        }

        public String getDESCR() {
            return DESCR;
        }

        public void setDESCR(String DESCR) {
            this.DESCR = DESCR;
        }

        public String getDELIVERY() {
            return DELIVERY;
        }

        public void setDELIVERY(String DELIVERY) {
            this.DELIVERY = DELIVERY;
        }


    }
}
