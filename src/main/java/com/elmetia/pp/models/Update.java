package com.elmetia.pp.models;

/**
 * 版本更新信息，服务器按上报的版本号给出 update/force
 */
public class Update {
    private String ver;// 新版本号
    private String note;// 更新说明
    private String url;// 安装包地址
    private String md5_hash;// 安装包校验值
    private boolean update;// 是否有新版本
    private boolean force;// 是否强制更新

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5_hash() {
        return md5_hash;
    }

    public void setMd5_hash(String md5_hash) {
        this.md5_hash = md5_hash;
    }

    public boolean needUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
