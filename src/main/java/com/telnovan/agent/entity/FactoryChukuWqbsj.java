/*
 * Serializable record of three strings, barcode, msg and updatime, filled through the
 * three-argument constructor or the setters. updatime is kept as text and never parsed.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class FactoryChukuWqbsj implements Serializable {

    private static final long serialVersionUID = 1L;
    private String barcode;
    private String msg;
    private String updatime;

    public FactoryChukuWqbsj(){}
    /**
     * Assigns barcode, msg and updatime in argument order. Null is accepted for any of them, and
     * the no-arg constructor leaves all three null.
     */
    public FactoryChukuWqbsj(String barcode, String msg, String updatime){
        this.barcode = barcode;
        this.msg = msg;
        this.updatime = updatime;
    }
    public String getBarcode() {
        return barcode;
    }

    public String getMsg() {
        return msg;
    }

    public String getUpdatime() {
        return updatime;
    }
    public void setBarcode(String barcode){
        this.barcode = barcode;
    }
    public void setMsg(String msg){
        this.msg = msg;
    }
    public void setUpdatime(String updatime){
        this.updatime = updatime;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
