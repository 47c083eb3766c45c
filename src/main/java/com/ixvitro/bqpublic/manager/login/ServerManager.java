/*
 * Asks a directory server over UDP where this login name should connect. It sends an
 * SMessageMailbox2 request to the address and port that ServerSetting gives for the name, waits
 * for one datagram with resends on timeout, and decodes the reply into ServersInfo. A short reply
 * carries only a state code. A full reply carries the Q-Server and other server addresses, and the
 * Q-Server address and port are copied into GlobalData for AccountLoginManager. Every failure path
 * closes the socket and returns null.
 */
package com.ixvitro.bqpublic.manager.login;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.data.ServerSetting;
import com.ixvitro.bqpublic.manager.thread.data.DataParser;
import com.ixvitro.bqpublic.server.data.login.SMessageMailbox2;
import com.ixvitro.bqpublic.server.data.login.ServersInfo;
import com.ixvitro.bqpublic.util.DataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * 服务器信息获取类.
 * 并存储在共享对象GlobalData中
 *
 */
public class ServerManager
{
    private static final Logger logger = Logger.getLogger("");
    /**
     * 抓取服务器信息
     */
    public static ServersInfo getNewServers(String loginName)
    {
        DatagramSocket g_socket = null;
        try
        {
            g_socket = new DatagramSocket();
            InetAddress g_serverAddress = InetAddress.getByName(ServerSetting.getInstance().getServerAdd(loginName));
            
            SMessageMailbox2 serverInfo = new SMessageMailbox2(loginName);
            System.out.println("SMessagemailbox2:" + serverInfo);
            byte[] buf = serverInfo.getBytes();
            // 发送请求
            DatagramPacket packetSend = new DatagramPacket(buf, buf.length, g_serverAddress, ServerSetting.getInstance().getServerPort(loginName));
            System.out.println("address:" + ServerSetting.getInstance().getServerAdd(""));
            System.out.println("port:" + ServerSetting.getInstance().getServerPort(""));
            
            // Each receive below blocks for at most 2000 ms, so an unanswered request gives up
            // after about 10 seconds.
            g_socket.setSoTimeout(2000);
            g_socket.send(packetSend);
            
            // 收取服务器信息,超时则重发,最多尝试5次
            byte[] receiveData = new byte[700];
            DatagramPacket packetReceive = new DatagramPacket(receiveData, receiveData.length);
            // Same retry scheme as AccountLoginManager: five receive attempts, a resend after each
            // of the first four timeouts, and -1 once data arrives.
            int i = 5;
            while (i > 0)
            {
                try
                {
                    g_socket.receive(packetReceive);
                    
                    // 收到数据
                    i = -1;
                }
                catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                    i--;
                    if (i > 0)
                    {
                        g_socket.send(packetSend);
                    }
                    logger.info("i=" + i + "retry get serverinfo !!");
                }
            }
            if (i != -1)
            {
                g_socket.close();
                return null;
            }
            
            g_socket.setSoTimeout(0);
            //返回包过短时只解析状态
            ServersInfo serversInfo=null;
            // A reply under 20 bytes holds only a header and a state code. The three parser calls
            // skip the header, so the next short read is the state that SuperLoginThread checks.
            if (packetReceive.getLength() < 20)
            {
                DataParser dp = new DataParser(packetReceive.getData());
                dp.parseShort();
                dp.parseShort();
                dp.parseLong();
                serversInfo=new ServersInfo();
                serversInfo.state=dp.parseShort();
                
                g_socket.close();
                return serversInfo;
            }  
            
            //初始化类对象
            serversInfo=new ServersInfo();
            DataParser dp=new DataParser(receiveData);
            // The header and addresses are decoded big-endian by hand and stored in static
            // ServersInfo fields, which all instances share, not in the returned object. Example:
            // the bytes 0x01, 0x2C give an mlen of 300.
            ServersInfo.mlen=receiveData[1] & 0xff | (receiveData[0] & 0xff) << 8;
            ServersInfo.mCmd=receiveData[3] & 0xff | (receiveData[2] & 0xff) << 8;
            ServersInfo.mSeqNum=receiveData[7] & 0xff | (receiveData[6] & 0xff) << 8
                    | (receiveData[5] & 0xff) << 16 | (receiveData[4] & 0xff) << 24;
            // Bytes 8 to 11 form the Q-Server address. Each byte is cast to long before it is
            // shifted, so a first byte of 0x80 or more cannot sign-extend into a negative value.
            ServersInfo.qServer=DataUtil.longToIP(receiveData[11] & 0xff | (long) (receiveData[10] & 0xff) << 8
                    | (long) (receiveData[9] & 0xff) << 16 | (long) (receiveData[8] & 0xff) << 24);
            ServersInfo.fileServer=DataUtil.longToIP(receiveData[15] & 0xff | (long) (receiveData[14] & 0xff) << 8
                    | (long) (receiveData[13] & 0xff) << 16 | (long) (receiveData[12] & 0xff) << 24);
            
            //通过parser解析出剩余的数据
            ServersInfo.convertDataByDp(dp);
            ServersInfo.tostring();
            
            // These values decide where AccountLoginManager connects, and they make
            // BackLoginThread skip the server lookup on later attempts.
            GlobalData.Q_SERVER_IP=ServersInfo.qServer;
            GlobalData.Q_SERVER_PORT=ServersInfo.qServer_port;
            
            logger.info("Q_SERVER_IP:"+ServersInfo.qServer+" Q_SERVER_PORT:"+ServersInfo.qServer_port);
            logger.info("offlineServer:"+ServersInfo.offlinefileServer+" port:"+ServersInfo.offlinefileServer_port);
            logger.info("attachServer:"+ServersInfo.attachServerIp+" port:"+ServersInfo.attachServerPort);
            
            g_socket.close();
            return serversInfo;
        }
        catch (SocketException e)
        {
            logger.info("ServerManager is SocketException");
            e.printStackTrace();
        }
        catch (SocketTimeoutException e)
        {
            logger.info("ServerManager is SocketTimeoutException");
            e.printStackTrace();
        }
        catch (UnknownHostException e)
        {
            logger.info("ServerManager is UnknownHostException");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            logger.info("ServerManager is IOException");
            e.printStackTrace();
        }
        finally
        {
            // This check prevents a second close, since the normal return paths already close the
            // socket.
            if (g_socket != null && !g_socket.isClosed())
            {
                g_socket.close();
            }
        }
        
        return null;
    }
    
    public static void main(String arg[])
    {
        
        
    }
}
