/*
 * Serializable record of five strings: guige, sykcl, byrkl, byckl and bykcl. They are filled by
 * the constructor or by setters. No value is parsed or cross-checked, so the three by* values are
 * kept exactly as given.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_KCCX implements Serializable{

    private static final long serialVersionUID = 1L;
    private String guige;
    private String sykcl;
    private String byrkl;
    private String byckl;
    private String bykcl;

    public AgentTj_KCCX() {

    }

    /**
     * Argument order matches field order: guige, sykcl, byrkl, byckl, bykcl. Swapping two of the
     * by* arguments compiles without warning, because all are String.
     */
    public AgentTj_KCCX(String guige, String sykcl, String byrkl, String byckl, String bykcl) {
        this.guige = guige;
        this.sykcl = sykcl;
        this.byrkl = byrkl;
        this.byckl = byckl;
        this.bykcl = bykcl;

    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getSykcl() {
        return sykcl;
    }

    public void setSykcl(String sykcl) {
        this.sykcl = sykcl;
    }

    public String getByrkl() {
        return byrkl;
    }

    public void setByrkl(String byrkl) {
        this.byrkl = byrkl;
    }

    public String getByckl() {
        return byckl;
    }

    public void setByckl(String byckl) {
        this.byckl = byckl;
    }

    public String getBykcl() {
        return bykcl;
    }

    public void setBykcl(String bykcl) {
        this.bykcl = bykcl;
    }


    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
