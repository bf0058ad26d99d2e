/*
 * Serializable record of fifteen string fields for one barcode entry: barcode, ckdh, status, msg,
 * ggdesc, ggcode, tarcode, wuliugs, ckrq, bc_fg, create_time, submit_time, submit_type, xqs and
 * sjs. There is no declared constructor, so each value starts null and changes only through its
 * setter. Timestamps such as create_time and submit_time are plain strings, and nothing here
 * parses, orders or compares them.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class Factory_ck_barinfo implements Serializable{


    private static final long serialVersionUID = 1L;

    private String barcode;
    private String ckdh;
    private String status;
    private String msg;
    private String ggdesc;
    private String ggcode;
    private String tarcode;
    private String wuliugs;
    private String ckrq;
    private String bc_fg;
    /**
     * create_time and submit_time keep whatever text the caller supplies, because no format is
     * enforced.
     */
    private String create_time;
    private String submit_time;
    private String submit_type;

    public String getSubmit_type() {
        return submit_type;
    }

    public void setSubmit_type(String submit_type) {
        this.submit_type = submit_type;
    }

    public String getBc_fg() {
        return bc_fg;
    }

    public void setBc_fg(String bc_fg) {
        this.bc_fg = bc_fg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCkdh() {
        return ckdh;
    }

    public void setCkdh(String ckdh) {
        this.ckdh = ckdh;
    }

    public String getCkrq() {
        return ckrq;
    }

    public void setCkrq(String ckrq) {
        this.ckrq = ckrq;
    }

    public String getGgcode() {
        return ggcode;
    }

    public void setGgcode(String ggcode) {
        this.ggcode = ggcode;
    }

    public String getGgdesc() {
        return ggdesc;
    }

    public void setGgdesc(String ggdesc) {
        this.ggdesc = ggdesc;
    }

    public String getTarcode() {
        return tarcode;
    }

    public void setTarcode(String tarcode) {
        this.tarcode = tarcode;
    }

    public String getWuliugs() {
        return wuliugs;
    }

    public void setWuliugs(String wuliugs) {
        this.wuliugs = wuliugs;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * xqs and sjs are declared after the other accessors but behave like the other fields: they
     * are serialized, start null, and have a plain getter and setter.
     */
    private String xqs;
    private String sjs;
    public String getXqs() {
        return xqs;
    }
    public void setXqs(String xqs) {
        this.xqs = xqs;
    }
    public String getSjs() {
        return sjs;
    }
    public void setSjs(String sjs) {
        this.sjs = sjs;
    }



}
