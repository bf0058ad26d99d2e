/*
 * Serializable record of eleven upper-case string fields with no declared constructor, so an
 * instance is created empty and filled one setter at a time. Each getter returns exactly what its
 * setter last stored, or null before that. Unlike Factory_Delivery, this class has its own
 * DELIVERY field, plus DESCR, STATUS, MATRN, ORDER_TYPE and TQ.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class Factory_Delivery_Detail implements Serializable{

    private static final long serialVersionUID = 1L;

    private String AQ;
    private String CUSTNAME;
    private String KUNNR;
    private String DEPARTURE_CODE;
    private String DELIVERY;
    private String RQ;
    private String DESCR;
    private String STATUS;
    private String MATRN;
    private String ORDER_TYPE;
    private String TQ;

    public String getRQ() {
        return RQ;
    }
    /**
     * Parameters with lower-case names (rq, matrn, tQ) are assigned to the upper-case fields
     * without this., which works only because the names differ in case.
     */
    public void setRQ(String rq) {
        RQ = rq;
    }
    public String getMATRN() {
        return MATRN;
    }
    public void setMATRN(String matrn) {
        MATRN = matrn;
    }
    public String getAQ() {
        return AQ;
    }

    public void setAQ(String AQ) {
        this.AQ = AQ;
    }

    public String getCUSTNAME() {
        return CUSTNAME;
    }

    public void setCUSTNAME(String CUSTNAME) {
        this.CUSTNAME = CUSTNAME;
    }

    public String getKUNNR() {
        return KUNNR;
    }

    public void setKUNNR(String KUNNR) {
        this.KUNNR = KUNNR;
    }

    public String getDEPARTURE_CODE() {
        return DEPARTURE_CODE;
    }

    public void setDEPARTURE_CODE(String DEPARTURE_CODE) {
        this.DEPARTURE_CODE = DEPARTURE_CODE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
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
    /**
     * ORDER_TYPE and TQ follow the same pass-through rule as the other fields, with no validation
     * of the stored text.
     */
    public String getORDER_TYPE() {
        return ORDER_TYPE;
    }
    public void setORDER_TYPE(String ORDER_TYPE) {
        this.ORDER_TYPE = ORDER_TYPE;
    }
    public String getTQ() {
        return TQ;
    }
    public void setTQ(String tQ) {
        TQ = tQ;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
