/*
 * Serializable snapshot of the logged-in user that CacheHelper stores. Its setters are protected,
 * so only this package or subclasses fill it after a server reply. lastAliveTime drives the
 * thirty-day rule in needUpdateAliveTime, which decides when noticeUserAlive contacts the server.
 */
package com.zenratra.auth.data;

import com.zenratra.auth.STYPE;

import java.io.Serializable;

public class YFUser implements Serializable {

    private String userid;
    private STYPE stype;
    private String saccount;
    private String idfa;
    private String bundleid;
    private String attribute;

    /**
     * Zero until setLastAliveTime runs, so an object that was never stamped always counts as
     * needing an update.
     */
    private long lastAliveTime;

    public String getUserid() {
        return userid;
    }

    protected void setUserid(String userid) {
        this.userid = userid;
    }

    public STYPE getStype() {
        return stype;
    }

    protected void setStype(STYPE stype) {
        this.stype = stype;
    }

    public String getSaccount() {
        return saccount;
    }

    protected void setSaccount(String saccount) {
        this.saccount = saccount;
    }

    public String getIdfa() {
        return idfa;
    }

    protected void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getBundleid() {
        return bundleid;
    }

    protected void setBundleid(String bundleid) {
        this.bundleid = bundleid;
    }

    public String getAttribute() {
        return attribute;
    }

    protected void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * 更新 lastAliveTime 时间.
     */
    protected void setLastAliveTime() {
        this.lastAliveTime = System.currentTimeMillis();
    }

    /**
     * lastAliveTime 大于30天，则需要更新
     *
     * @return bool
     */
    protected boolean needUpdateAliveTime() {
        long now = System.currentTimeMillis();
        // The first four factors fit in an int; multiplying by 30L widens to long, giving
        // 2,592,000,000 ms, which would overflow an int.
        long space = 1000 * 60 * 60 * 24 * 30L;         //30天生效
        return now - lastAliveTime > space;
    }

    @Override
    public String toString() {
        // Omits bundleid, attribute and lastAliveTime.
        return "YFUser{" +
                "userid='" + userid + '\'' +
                ", stype=" + stype +
                ", saccount='" + saccount + '\'' +
                ", idfa='" + idfa + '\'' +
                '}';
    }
}
