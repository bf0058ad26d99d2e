/*
 * Serializable record of four strings: guige, rkl, ckl and cyl. Values are held as text. Nothing
 * here computes cyl from rkl and ckl or parses any value, so callers do their own numeric
 * conversion.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_CRKCX implements Serializable{

    private static final long serialVersionUID = 1L;
    private String guige;
    private String rkl;
    private String ckl;
    private String cyl;

    public AgentTj_CRKCX() {

    }

    /**
     * Each argument maps to the field of the same name, in declaration order. Passing null leaves
     * that field null.
     */
    public AgentTj_CRKCX(String guige, String rkl, String ckl, String cyl) {
        this.guige = guige;
        this.rkl = rkl;
        this.ckl = ckl;
        this.cyl = cyl;

    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getRkl() {
        return rkl;
    }

    public void setRkl(String rkl) {
        this.rkl = rkl;
    }

    public String getCkl() {
        return ckl;
    }

    public void setCkl(String ckl) {
        this.ckl = ckl;
    }

    public String getCyl() {
        return cyl;
    }

    public void setCyl(String cyl) {
        this.cyl = cyl;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }



}
