/*
 * Serializable record of four strings, lsdcode, lsd, guige and sl, with plain getters and setters
 * and no validation. Every value stays null until it is set.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentTj_CKCX implements Serializable{

    private static final long serialVersionUID = 1L;
    private String lsd;
    private String guige;
    private String sl;
    private String lsdcode;

    public AgentTj_CKCX() {

    }

    /**
     * The first argument is lsdcode even though the fields start with lsd, so positional calls
     * must pass lsdcode first.
     */
    public AgentTj_CKCX(String lsdcode, String lsd, String guige, String sl) {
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
