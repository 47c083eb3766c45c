/*
 * Holds an int result code, a message and the returned domain data.
 */
package com.ixvitro.bqpublic.webapi.data;

/**
 * 获取webapi提供的http服务域名
 */
public class WebApiData {
    public int ret;
    public String msg;
    public WebDomainData data;

    /**
     * WebDomainData is an inner class, not a static one, so each instance needs an enclosing
     * WebApiData.
     */
    public class WebDomainData {
        public String siteDomain;
        public int versionType;
    }
}
