/*
 * Serializable record of four strings, barcode, guige, scsj and ycqk, with the same shape as
 * AgentTj_YCRKCX. Values are stored as given, and scsj is kept as text, not as a parsed time.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_YCCKCX implements Serializable{

    private static final long serialVersionUID = 1L;
    private String barcode;
    private String guige;
    private String scsj;
    private String ycqk;

    public AgentTj_YCCKCX() {

    }

    /**
     * Arguments are assigned in the same order as the fields are declared, and null is accepted
     * for any of them.
     */
    public AgentTj_YCCKCX(String barcode, String guige, String scsj, String ycqk) {
        this.barcode = barcode;
        this.guige = guige;
        this.scsj = scsj;
        this.ycqk = ycqk;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getScsj() {
        return scsj;
    }

    public void setScsj(String scsj) {
        this.scsj = scsj;
    }

    public String getYcqk() {
        return ycqk;
    }

    public void setYcqk(String ycqk) {
        this.ycqk = ycqk;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
