/*
 * The flag is true when a newer version is available and false otherwise.
 */
package com.ixvitro.bqpublic.activity.iupdate;

/**
 * 是否有新版本的通知，可能在工作线程中回调
 */
public interface IUpgradeListener {
    public void notifyUpgrade(boolean isUpgrade);
}
