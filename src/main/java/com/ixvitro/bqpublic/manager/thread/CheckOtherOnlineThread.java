/*
 * A Thread subclass with no body, so starting one runs Thread's default run, which returns at
 * once.
 */
package com.ixvitro.bqpublic.manager.thread;

public class CheckOtherOnlineThread extends Thread{
}
