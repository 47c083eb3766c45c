package com.ixvitro.bqpublic.callback;

/**
 * 消息回调接口 
 */
public interface IMessageCallBack {
	
	  //发送成功
	  public void doSendSuccess(byte[] datas);
	  
	  //发送失败
	  public void doSendFailure();
	  
	  //发送成功后有处理返回结果时回调此函数
	  public void handleResult(byte[] result);
}
