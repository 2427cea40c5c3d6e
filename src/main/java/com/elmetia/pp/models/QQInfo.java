/*
 * Plain holder of ten fields, each with a getter and a setter and no logic. All fields are boxed
 * or String, so each getter returns null until its setter is called. Values are stored exactly as
 * given, with no checks on ranges or format.
 */
package com.elmetia.pp.models;

public class QQInfo {
    private Integer ret;
    private String pay_tokey;
    private String pf;
    private Integer query_authority_cost;
    private Integer login_cost;
    /**
     * The only Long field; the other numeric fields are Integer, so unboxing any of them while
     * unset throws NullPointerException.
     */
    private Long expires_in;
    private String openid;
    private String pfkey;
    private String msg;
    private String access_token;

    public Integer getRet() {
        return ret;
    }

    public String getPay_tokey() {
        return pay_tokey;
    }

    public String getPf() {
        return pf;
    }

    public Integer getQuery_authority_cost() {
        return query_authority_cost;
    }

    public Integer getLogin_cost() {
        return login_cost;
    }

    /**
     * Returns the boxed Long as stored, null when setExpires_in was never called.
     */
    public Long getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPfkey() {
        return pfkey;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setRet(Integer ret) {
        this.ret = ret;
    }

    public void setPay_tokey(String pay_tokey) {
        this.pay_tokey = pay_tokey;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public void setQuery_authority_cost(Integer query_authority_cost) {
        this.query_authority_cost = query_authority_cost;
    }

    public void setLogin_cost(Integer login_cost) {
        this.login_cost = login_cost;
    }

    public void setExpires_in(Long expires_in) {
        this.expires_in = expires_in;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

}
