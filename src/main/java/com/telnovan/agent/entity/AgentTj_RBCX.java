/*
 * Serializable record with the same four string fields and constructor order as AgentTj_CKCX
 * (lsdcode, lsd, guige and sl), kept as a separate type. Nothing is validated, and unset values
 * stay null.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_RBCX implements Serializable{

    private static final long serialVersionUID = 1L;
    private String lsd;
    private String guige;
    private String sl;
    private String lsdcode;

    public AgentTj_RBCX() {

    }

    /**
     * lsdcode comes first in the argument list, ahead of lsd, which differs from the order in
     * which the fields are declared.
     */
    public AgentTj_RBCX(String lsdcode, String lsd, String guige, String sl) {
        this.lsd = lsd;
        this.guige = guige;
        this.sl = sl;
        this.lsdcode = lsdcode;
    }

    public String getLsdcode() {
        return lsdcode;
    }

    public void setLsdcode(String lsdcode) {
        this.lsdcode = lsdcode;
    }

    public String getLsd() {
        return lsd;
    }

    public void setLsd(String lsd) {
        this.lsd = lsd;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
