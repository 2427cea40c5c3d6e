/*
 * Carries the fields of one feedback submission in public fields filled by the constructor.
 */
package com.elmetia.pp.models;

public class Feedback {
    public String sys;
    public String dev;
    public String user;
    public String mobile;
    public String application;
    public String text;
    public String ver;
    public String push_id;

    /**
     * Argument order differs from field order: text comes before application, so callers must pass
     * them in that sequence.
     */
    public Feedback(String sys, String dev, String user, String mobile, String text, String application, String ver, String push_id) {
        this.sys = sys;
        this.dev = dev;
        this.user = user;
        this.mobile = mobile;
        this.text = text;
        this.application = application;
        this.ver = ver;
        this.push_id = push_id;
    }
}
