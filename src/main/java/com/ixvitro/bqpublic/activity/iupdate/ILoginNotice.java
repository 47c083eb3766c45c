/*
 * Neither callback carries details, so a listener learns only success or failure.
 */
package com.ixvitro.bqpublic.activity.iupdate;

/**
 * IM登录结果的通知，可能在工作线程中回调
 */
public interface ILoginNotice {
    public void loginSucc();

    public void loginFail();
}
