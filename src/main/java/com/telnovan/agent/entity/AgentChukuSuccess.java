/*
 * Serializable holder for five string values: ggcode, rq, aq, ggdesc and delivery. They are set
 * either through the five-argument constructor or one by one through setters. No validation or
 * conversion is done, so any field may be null.
 */
package com.telnovan.agent.entity;

import java.io.Serializable;

public class AgentChukuSuccess implements Serializable{

    /**
     * Fixed at 1, so the serialized form depends only on the field names and types staying the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private String ggcode;
    private String rq;
    private String aq;
    private String ggdesc;
    private String delivery;

    public AgentChukuSuccess() {

    }

    /**
     * Arguments are stored in the order given, with rq before aq. Swapping two of them still
     * compiles, because all are String.
     */
    public AgentChukuSuccess(String ggcode, String rq, String aq,
                            String ggdesc, String delivery) {
        this.ggcode = ggcode;
        this.rq = rq;
        this.aq = aq;
        this.ggdesc = ggdesc;
        this.delivery = delivery;
    }

    public String getGgcode() {
        return ggcode;
    }
    public void setGgcode(String ggcode) {
        this.ggcode = ggcode;
    }
    public String getAq() {
        return aq;
    }
    public void setAq(String aq) {
        this.aq = aq;
    }
    public String getGgdesc() {
        return ggdesc;
    }
    public void setGgdesc(String ggdesc) {
        this.ggdesc = ggdesc;
    }
    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }
    public String getRq() {
        return rq;
    }
    public void setRq(String rq) {
        this.rq = rq;
    }
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
