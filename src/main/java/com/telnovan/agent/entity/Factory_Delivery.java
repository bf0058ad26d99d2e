/*
 * Serializable record of seven upper-case string fields with no declared constructor, so every
 * value starts null until its setter runs. The DELIVERY accessors read and write the CKDCODE
 * field: setDELIVERY(x) followed by getDELIVERY() returns x. No accessor named after CKDCODE
 * exists.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class Factory_Delivery implements Serializable{


    private static final long serialVersionUID = 1L;

    private String AQ;
    private String CUSTNAME;
    private String KUNNR;
    private String RQ;
    private String DD;
    private String DEPARTURE_CODE;
    private String CKDCODE;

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

    public String getRQ() {
        return RQ;
    }

    public void setRQ(String RQ) {
        this.RQ = RQ;
    }

    public String getDD() {
        return DD;
    }

    public void setDD(String DD) {
        this.DD = DD;
    }

    public String getDEPARTURE_CODE() {
        return DEPARTURE_CODE;
    }

    public void setDEPARTURE_CODE(String DEPARTURE_CODE) {
        this.DEPARTURE_CODE = DEPARTURE_CODE;
    }

    /**
     * Backed by the CKDCODE field; the class has no field named DELIVERY.
     */
    public String getDELIVERY() {
        return CKDCODE;
    }

    public void setDELIVERY(String CKDCODE) {
        this.CKDCODE = CKDCODE;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
