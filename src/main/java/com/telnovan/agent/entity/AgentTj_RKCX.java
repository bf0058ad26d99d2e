/*
 * Serializable record of seven strings: RKDH plus kunnr, barcode, matnr, descr, cradate and
 * delivery. The six-argument constructor fills every field except RKDH, which only setRKDH
 * assigns, so an instance built that way returns null from getRKDH until the setter runs. cradate
 * is stored as plain text and is never parsed as a date.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_RKCX implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Upper-case field name. Its accessors are getRKDH and setRKDH, and it is not among the
     * constructor's arguments.
     */
    private String RKDH;
    private String kunnr;
    private String barcode;
    private String matnr;
    private String descr;
    private String cradate;
    private String delivery;

    public String getKunnr() {
        return kunnr;
    }

    public void setKunnr(String kunnr) {
        this.kunnr = kunnr;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getMatnr() {
        return matnr;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCradate() {
        return cradate;
    }

    public void setCradate(String cradate) {
        this.cradate = cradate;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public AgentTj_RKCX() {

    }

    /**
     * Arguments are assigned in the order kunnr, barcode, matnr, descr, cradate, delivery. All are
     * String, so a swapped pair still compiles.
     */
    public AgentTj_RKCX(String kunnr, String barcode, String matnr, String descr, String cradate,
                        String delivery) {
        this.kunnr = kunnr;
        this.barcode = barcode;
        this.matnr = matnr;
        this.descr = descr;
        this.cradate = cradate;
        this.delivery = delivery;
    }

    public String getRKDH() {
        return RKDH;
    }

    /**
     * The parameter rkdh differs in case from the field RKDH, so the assignment needs no this.
     * qualifier.
     */
    public void setRKDH(String rkdh) {
        RKDH = rkdh;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
