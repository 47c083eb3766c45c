/*
 * Performs the account login exchange with the Q-Server. It builds a LoginMessage from the
 * credentials, points the shared Communicator at the server address held in GlobalData, sends the
 * packet and waits for one reply, resending when the wait times out. The reply is decoded field by
 * field into a ReceviceSMessageAck, and on an accepted login the security code it carries is
 * stored on the Communicator. GlobalData.Q_SERVER_IP and Q_SERVER_PORT must already be set, which
 * ServerManager.getNewServers does. Every failure, including running out of attempts, yields null
 * instead of an exception.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.manager.thread.Communicator;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.server.data.login.LoginMessage;
import com.ixvitro.bqpublic.server.data.login.ReceviceSMessageAck;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * 用户登录发包类
 * 
 */
public class AccountLoginManager
{
    /**
     * Passed to Communicator.receiveData as the timeout of every receive attempt, so a server that
     * never answers costs five of these waits.
     */
    private final int time_out=4000;
    
    private static final Logger logger = Logger.getLogger("");
    
    /**
     * 登陆发包
     */
    public ReceviceSMessageAck AccountLogin(String username, String userpass)
    {
        try
        {
            // 初始化共享的Communicator对象
            Communicator comm = Communicator.getBQInstance();
            AndroidUtil.printMessage("username:"+username);
            Message message = new LoginMessage(username,userpass, "", "");
            
            // 得到SMessage类,再得到byte数组
            byte[] sendPacket = message.getByte();
            
            // 初始化comm类
            comm.init(GlobalData.Q_SERVER_IP, GlobalData.Q_SERVER_PORT);
            
            AndroidUtil.printMessage("qserverip:"+GlobalData.Q_SERVER_IP+" prot:"+GlobalData.Q_SERVER_PORT);
            
            // 发送请求
            comm.sendData(sendPacket);
            
            // 收取服务器信息,超时则重发,最多尝试5次
            byte[] receiveData = null;
            // Counts the remaining receive attempts, and -1 marks that a reply arrived. Trace:
            // five timeouts take it from 5 to 0, with a resend after each of the first four only,
            // so at most five packets go out and the check below returns null.
            int i = 5;
            while (i > 0)
            {
                try
                {
                    receiveData = comm.receiveData(time_out);
                    // 收到数据
                    i = -1;
                }
                catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                    i--;
                    if (i > 0)
                    {
                        comm.sendData(sendPacket);
                    }
                    logger.info("i=" + i + " retry login to qserver!!");
                }
            }
            if (i != -1)
            {
                return null;
            }
            
            // 解析收到的登录信息
            ReceviceSMessageAck sMessageAck = new ReceviceSMessageAck();
            // The reply is read in sequence, so the order of these calls is the wire layout;
            // adding or dropping a call shifts every later field.
            DataParser dp = new DataParser(receiveData);
            sMessageAck.mLen=dp.parseShort();
            sMessageAck.mCmd=dp.parseShort();
            sMessageAck.mSeqNum=dp.parseLong();
            sMessageAck.mSessionID=dp.parseLong();
            sMessageAck.mAck=dp.parseLong();
            sMessageAck.last_login_type=dp.parseShort();
            // Reads and discards the field between last_login_type and last_login_city; the call
            // must stay so the following fields line up.
            dp.parseShort();
            sMessageAck.last_login_city=dp.parseLong();
            sMessageAck.last_login_ip=dp.parseLong();
            sMessageAck.this_login_ip=dp.parseLong();
            sMessageAck.last_login_time=dp.parseLong();
            
            // The security code is read as an 11-character string and kept only when the ack is 1
            // and the code is not blank after trimming. A non-numeric code makes Long.parseLong
            // throw, and the outer catch then returns null even though the server accepted the
            // login.
            String mSecurityCode=dp.parseString(11);
            sMessageAck.mClientId=dp.parseLong();
            //如果ack=1 保存到全局用户令牌
            if(sMessageAck.mAck==1&&mSecurityCode!=null&&!"".equals(mSecurityCode.trim()))
            comm.setmSecurityCode(Long.parseLong(mSecurityCode.trim()));
            
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.mLen:"+sMessageAck.mLen);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.mCmd:"+sMessageAck.mCmd);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.mSeqNum:"+sMessageAck.mSeqNum);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.mSessionID:"+sMessageAck.mSessionID);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.mAck:"+sMessageAck.mAck);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.last_login_type:"+sMessageAck.last_login_type);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.last_login_city:"+sMessageAck.last_login_city);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.last_login_ip:"+sMessageAck.last_login_ip);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.this_login_ip:"+sMessageAck.this_login_ip);
            AndroidUtil.printMessage("AccountLoginManager"+":sMessageAck.last_login_time:"+sMessageAck.last_login_time);
            
            return sMessageAck;
        }
        catch (Exception e)
        {
            logger.error(AndroidUtil.dumpThrowable(e));
            // Callers such as SuperLoginThread handle null as a login that got no usable server
            // answer.
            return null;
        }
    }
    
    /**
     * Only constructs an instance; no login is sent.
     */
    public static void main(String[] args)
    {
        new AccountLoginManager();
    }
}
