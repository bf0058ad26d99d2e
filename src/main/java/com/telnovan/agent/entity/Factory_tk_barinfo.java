/*
 * Holds one barcode record as sixteen string fields. The empty constructor leaves every field
 * null, and the positional constructor fills all of them at once. Nothing is validated or
 * converted: dates, sequence numbers and codes stay exactly as supplied. Serializable lets
 * instances be written to and read from object streams.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class Factory_tk_barinfo implements Serializable {
    /**
     * Fixed at 1. Changing it makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1;

    private String BARCODE;  //条码
    private String SEQ ;     //序号
    private String MATRN;    //物料
    private String DESCR;    //物料描述
    private String BC_FG;    //条码来源
    /**
     * Like the other two date fields, this is a raw string with no enforced format, so comparing
     * these values compares text, not dates.
     */
    private String PO_DT;    //出货时间
    private String WI_DT;    //结案日期
    private String WO_DT;    //退回日期
    private String PO_DELIVERY; //出货送货单号
    private String PO_KUNNR;    //收货客户
    private String WO_KUNNR;    //退回客户
    private String WO_DELIVERY; //退回送货单号
    private String WI_KUNNR;    //结案客户
    private String WI_DELIVERY; //结案送货单号
    private String I_DELIVERY;  //入库送货单号
    private String I_KUNNR;  //入库客户

    /**
     * Every field starts null and is filled later through the setters.
     */
    public Factory_tk_barinfo(){
    }

    /**
     * All sixteen parameters are Strings taken in the same order as the field declarations, so
     * swapping two arguments still compiles and silently stores values in the wrong fields.
     */
    public Factory_tk_barinfo(String BARCODE, String SEQ, String MATRN, String DESCR, String BC_FG, String PO_DT,
                              String WI_DT, String WO_DT, String PO_DELIVERY, String PO_KUNNR,String WO_KUNNR,
                              String WO_DELIVERY,String WI_KUNNR,String WI_DELIVERY,String I_DELIVERY,String I_KUNNR) {
        // Same effect as the implicit call to Object's constructor.
        super();
        this.BARCODE = BARCODE;
        this.SEQ = SEQ;
        this.MATRN = MATRN;
        this.DESCR = DESCR;
        this.BC_FG = BC_FG;
        this.PO_DT = PO_DT;
        this.WI_DT = WI_DT;
        this.WO_DT = WO_DT;
        this.PO_DELIVERY =PO_DELIVERY;
        this.PO_KUNNR =PO_KUNNR;
        this.WO_KUNNR =WO_KUNNR;
        this.WO_DELIVERY =WO_DELIVERY;
        this.WI_KUNNR =WI_KUNNR;
        this.WI_DELIVERY =WI_DELIVERY;
        this.I_DELIVERY =I_DELIVERY;
        this.I_KUNNR =I_KUNNR;
    }


    public String getBARCODE() {
        return BARCODE;
    }

    public void setBARCODE(String BARCODE) {
        this.BARCODE = BARCODE;
    }

    public String getSEQ() {
        return SEQ;
    }

    public void setSEQ(String SEQ) {
        this.SEQ = SEQ;
    }

    public String getMATRN() {
        return MATRN;
    }

    public void setMATRN(String MATRN) {
        this.MATRN = MATRN;
    }

    public String getDESCR() {
        return DESCR;
    }

    public void setDESCR(String DESCR) {
        this.DESCR = DESCR;
    }

    public String getBC_FG() {
        return BC_FG;
    }

    public void setBC_FG(String BC_FG) {
        this.BC_FG = BC_FG;
    }

    public String getPO_DT() {
        return PO_DT;
    }

    public void setPO_DT(String PO_DT) {
        this.PO_DT = PO_DT;
    }

    public String getWI_DT() {
        return WI_DT;
    }

    public void setWI_DT(String WI_DT) {
        this.WI_DT = WI_DT;
    }

    public String getWO_DT() {
        return WO_DT;
    }

    public void setWO_DT(String WO_DT) {
        this.WO_DT = WO_DT;
    }

    public String getI_DELIVERY() {return I_DELIVERY;}

    public void setI_DELIVERY(String I_DELIVERY) {this.I_DELIVERY=I_DELIVERY;}

    public String getI_KUNNR() {return I_KUNNR;}

    public void setI_KUNNR(String I_KUNNR) {this.I_KUNNR =I_KUNNR;}

    public String getPO_DELIVERY() {
        return PO_DELIVERY;
    }

    public String getPO_KUNNR() {
        return PO_KUNNR;
    }

    public String getWO_KUNNR() {
        return WO_KUNNR;
    }

    public String getWO_DELIVERY() {
        return WO_DELIVERY;
    }

    public String getWI_KUNNR() {
        return WI_KUNNR;
    }

    public String getWI_DELIVERY() {
        return WI_DELIVERY;
    }

    public void setPO_DELIVERY(String PO_DELIVERY) {
        this.PO_DELIVERY = PO_DELIVERY;
    }

    public void setPO_KUNNR(String PO_KUNNR) {
        this.PO_KUNNR = PO_KUNNR;
    }

    public void setWO_KUNNR(String WO_KUNNR) {
        this.WO_KUNNR = WO_KUNNR;
    }

    public void setWO_DELIVERY(String WO_DELIVERY) {
        this.WO_DELIVERY = WO_DELIVERY;
    }

    public void setWI_KUNNR(String WI_KUNNR) {
        this.WI_KUNNR = WI_KUNNR;
    }

    public void setWI_DELIVERY(String WI_DELIVERY) {
        this.WI_DELIVERY = WI_DELIVERY;
    }

    /**
     * Static, so it returns the class constant 1 without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
