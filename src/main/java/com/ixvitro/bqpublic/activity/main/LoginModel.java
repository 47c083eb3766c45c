/*
 * Drives the startup chain. login() sends the Web API address request with this object as its
 * callback. Success sends three further requests, and failure notifies the registered failure
 * listeners. A static flag records that the chain has reached either outcome, so screens can check
 * it and also listen for failure.
 */
package com.ixvitro.bqpublic.activity.main;

import com.ixvitro.bqpublic.activity.iupdate.IWebApi;
import com.ixvitro.bqpublic.webapi.GetNavMenuAddWebApi;
import com.ixvitro.bqpublic.webapi.UpdateServerInfoWebApi;
import com.ixvitro.bqpublic.webapi.VchatInfoWebApi;
import com.ixvitro.bqpublic.webapi.WebApiInfoWebApi;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时的登录流程（均在后台线程中）：获取Web API地址，成功后获取首页、分类页地址，
 * 获取在线客服信息（随后登录或注册），获取升级服务器地址（随后检查升级）。
 */
public class LoginModel implements IWebApi {
    /**
     * Static, so every failure reaches all registered listeners no matter which LoginModel
     * reported it. The list is guarded by its own monitor.
     */
    private static final List<ILoadApiFailureListener> listeners = new ArrayList<ILoadApiFailureListener>();
    /**
     * Volatile because the callbacks run on background threads while screens read the flag.
     */
    private static volatile boolean hasLogin = false;

    public interface ILoadApiFailureListener {
        void doLoadFailure();
    }

    public void login() {
        // Reset so that isHasLogin reads false while the new attempt is pending.
        hasLogin = false;
        WebApiInfoWebApi webApi = new WebApiInfoWebApi();
        webApi.setiWebApi(this);
        webApi.doPost();
    }

    @Override
    public void getWebApiSucc(String baseUrl) {
        hasLogin = true;
        new GetNavMenuAddWebApi().doPost();
        new VchatInfoWebApi().doPost();
        new UpdateServerInfoWebApi().doPost();
    }

    @Override
    public void getWebApiFail(ErrorData error) {
        hasLogin = true;
        List<ILoadApiFailureListener> list;
        // Listeners are copied under the lock and called outside it. A listener may therefore
        // remove itself while being notified.
        synchronized (listeners) {
            list = new ArrayList<ILoadApiFailureListener>(listeners);
        }
        for (ILoadApiFailureListener l : list) {
            l.doLoadFailure();
        }
    }

    /** 登录流程是否已结束（成功或失败） */
    public static boolean isHasLogin() {
        return hasLogin;
    }

    public static void registerListener(ILoadApiFailureListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void removeListener(ILoadApiFailureListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }
}
