/*
 * Runs one background sender that keeps outgoing ListMessage items in a queue sorted by sequence
 * number. Whenever the communicator is connected it sends the head, and it resends that head every
 * two seconds until an acknowledgement removes it. Callers enqueue with putMessage and register
 * callbacks with putCallback. The receive side calls removeSendingMessage or
 * removeSidSendingMessage, which drop the acknowledged head, wake the loop and fire the matching
 * CallBackTask. The ss list is both the queue and the wait/notify monitor, while callbackList has
 * its own lock.
 */
package com.ixvitro.bqpublic.manager.thread;

import com.ixvitro.bqpublic.manager.thread.data.CallBackTask;
import com.ixvitro.bqpublic.manager.thread.data.Message;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SendThread extends Thread
{
    private static final Logger logger = Logger.getLogger("");
    /**
     * Head as last sent by run; acknowledgements are matched against it, and its first sequence
     * picks which messages are dropped after too many retries.
     */
    private ListMessage         sendingMessage;
    /**
     * Pending messages in ascending sequence order, and the lock that run, putMessage, notifySend,
     * waitSend and the remove methods all synchronize on.
     */
    private List<ListMessage>   ss            = new ArrayList<ListMessage>();
    private List<CallBackTask>  callbackList  = new ArrayList<CallBackTask>();
    /**
     * Counts sends since the last matching removal or give-up; only those two paths reset it.
     */
    private short               sendTimes     = 0;
    private SendMessageList     sml;
    private Communicator        comm;
    private String              tipName = "";

    public SendThread(Communicator comm, SendMessageList sml, String name)
    {
        this.sml = sml;
        this.comm = comm;
        this.tipName = name + "--";
    }

    /**
     * The sequence must be set before the security value, because getmSecurityCode is passed
     * msg.getmSeqNum().
     */
    public void setMessageSeqAndSessionId(Message msg)
    {
        msg.setmSessionID(comm.mSessionId);
        msg.setmSeqNum(this.comm.getmSeq());
        msg.setmSecuritySeq(this.comm.getmSecurityCode(msg.getmSeqNum()));
    }

    /**
     * 按序号排序并放在自己对应的位置上
     * 
     * @param message
     */
    public void putMessage(ListMessage message)
    {
        synchronized (ss)
        {
            // A message with no first sequence becomes its own group; the retry give-up in run
            // removes every message sharing the failing head's first sequence.
            if (message.getFirstSeq() == 0)
            {
                message.setFirstSeq(message.getmSeqnum());
            }

            boolean flag = ss.isEmpty();// 当前队列是否有数据

            // Scans from the tail for the last entry with a smaller sequence and inserts after it,
            // so a new message goes ahead of queued ones with an equal sequence. Example: queue 3,
            // 5, 8 and new 6 stops at index 1 and inserts at 2, giving 3, 5, 6, 8; an empty queue
            // inserts at 0.
            int i = this.ss.size() - 1;
            while (i >= 0)
            {
                ListMessage sm = this.ss.get(i);
                if (sm.getmSeqnum() < message.getmSeqnum())
                {// 找到比当前序号小的位置后退出
                    break;
                }
                i--;
            }

            ss.add(i + 1, message);
            // A non-empty queue gets no notify here; run is then woken by notifySend or its
            // two-second timeout.
            if (flag && ss.size() == 1)
            {// 队列由空变为有数据时通知发送
                ss.notify();
            }

        }
    }

    public void putCallback(CallBackTask callback)
    {
        synchronized (callbackList)
        {
            callbackList.add(callback);
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            synchronized (ss)
            {
                // An interrupt is ignored and the queue is checked again.
                while (ss.isEmpty())
                {// 循环等待
                    try
                    {
                        ss.wait();// 释放锁
                    }
                    catch (InterruptedException e)
                    {
                    }
                }

                try
                {
                    // True after eleven sends with no acknowledgement in between, because each
                    // send adds one.
                    if (sendTimes > 10)
                    {// 最多反复调用10次
                        logger.info(tipName + " more 10 times retry logout .... bye bye...sendingmessage:"
                                + sendingMessage);
                        long fSeq = sendingMessage.getFirstSeq();
                        // Matches are collected first and removed afterwards, so ss is not changed
                        // while it is iterated.
                        final List<ListMessage> removeMessage = new ArrayList<ListMessage>();
                        for (ListMessage lm : ss)
                        {
                            if (lm.getFirstSeq() == fSeq)
                            {
                                removeMessage.add(lm);
                                logger.error(tipName + "send fail mcmd:" + lm.getmCmd() + " fseq:" + fSeq);
                            }
                        }
                        ss.removeAll(removeMessage);
                        logger.info(tipName + "removeMessage size:" + removeMessage.size());
                        
                        sendTimes = 0;
                        callTask(fSeq, false);
                        comm.relogin();

                        // Without this check, ss.get(0) below would throw on an empty queue.
                        if (ss.isEmpty())
                        {// 重连的时候会清除，要判断一下
                            continue;
                        }
                    }

                    if (comm.isConnected())
                    {// 未连接时不发送
                        // The head is always the lowest sequence, and it stays queued until an
                        // acknowledgement removes it.
                        sendingMessage = ss.get(0);
                        logger.info(tipName + "send....data...:" + sendingMessage);
                        try
                        {
                            comm.sendData(sendingMessage.getDatas());// 发送数据
                        }
                        catch (Exception e)
                        {
                            // A send error is only logged; the attempt still counts toward
                            // sendTimes and is retried after the wait.
                            logger.error(tipName + e.getMessage());
                        }

                        sendTimes++;
                        // Returns after 2000 ms to resend the same head, or sooner when notifySend
                        // runs after an acknowledgement.
                        ss.wait(2000);// 2秒自动重发
                    }
                    else
                    {
                        logger.info(tipName + "comm is disconnected");
                        // No timeout: waits until something calls notify on ss, such as
                        // notifySend.
                        ss.wait();
                    }
                }
                catch (InterruptedException e1)
                {
                    logger.error(tipName + AndroidUtil.dumpThrowable(e1));
                }
            }
        }
    }

    public void disConnected()
    {

    }

    public void notifySend()
    {
        synchronized (ss)
        {
            if (!ss.isEmpty())
            {
                ss.notify();
            }
        }
    }

    /**
     * Blocks the calling thread until the next notify on ss.
     */
    public void waitSend()
    {
        synchronized (ss)
        {
            try
            {
                ss.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fails every registered callback and empties both lists, callbacks under their own lock and
     * the queue under ss.
     */
    public void clearMessage()
    {
        synchronized (callbackList)
        {
            for (CallBackTask task : callbackList)
            {
                logger.warn(tipName + "execute failure callback task:" + task);
                if (task.getCallback() != null)
                {
                    task.getCallback().doSendFailure();
                }
            }
            callbackList.clear();
        }
        synchronized (ss)
        {
            ss.clear();
        }
    }

    /**
     * Removes the head when its sequence matches, or whatever the sequence when the head is the
     * heartbeat command or command 12, and resets sendTimes. The success callback then runs after
     * the ss lock is released.
     */
    public void removeSendingMessage(long mSeqNum)
    {
        // 发送成功将已发的从队列中删除
        synchronized (ss)
        {
            if (sendingMessage != null)
            {
                if (mSeqNum == sendingMessage.getmSeqnum() || sendingMessage.getmCmd() == comm.getHeartCmd()
                            || sendingMessage.getmCmd() == (short) 12)
                {
                    ss.remove(sendingMessage);
                    sendTimes = 0;
                }
            }
            // Re-enters the ss lock already held and cuts short run's two-second wait, so the next
            // head goes out at once.
            notifySend();
        }
        callTask(mSeqNum, true);
    }

    /**
     * Like removeSendingMessage, but matches only by sequence and passes the response bytes to the
     * callback.
     */
    public void removeSidSendingMessage(long mSeqNum, byte[] datas)
    {
        // 发送成功将已发的从队列中删除
        synchronized (ss)
        {
            if (sendingMessage != null)
            {
                if (mSeqNum == sendingMessage.getmSeqnum())
                {
                    ss.remove(sendingMessage);
                    sendTimes = 0;
                }
            }
            notifySend();
        }
        callSidTask(mSeqNum, datas);
    }

    public CallBackTask callCurrentSuccess()
    {
        return callTask(sendingMessage.getmSeqnum(), true);
    }

    /**
     * Removes and returns the first task with this sequence and a listener, or null. Breaking
     * right after remove keeps the iterator from moving over the changed list. The listener runs
     * outside the lock: success passes null data and, when transId is positive, also hands the
     * task to sml; failure calls doSendFailure.
     */
    public CallBackTask callTask(long seq, boolean flag)
    {
        CallBackTask callTask = null;
        synchronized (callbackList)
        {
            for (CallBackTask task : callbackList)
            {
                if (task.getmSeq() == seq && task.getCallback() != null)
                {
                    logger.info(tipName + "call task seq:" + seq + " cmd:" + task.getmCmd() + " flag:" + flag);
                    callTask = task;
                    callbackList.remove(task);
                    break;
                }
            }
        }
        if (callTask != null && callTask.getCallback() != null)
        {
            if (flag)
            {
                callTask.getCallback().doSendSuccess(null);
                if (callTask.getTransId() > 0)
                {
                    sml.putResultHandleCallback(callTask);
                }
            }
            else
            {
                callTask.getCallback().doSendFailure();
            }
        }
        return callTask;
    }

    /**
     * Matches tasks even without a listener, so such a task is removed without any call, and
     * passes the received bytes to doSendSuccess.
     */
    public void callSidTask(long seq, byte[] datas)
    {
        CallBackTask callTask = null;
        synchronized (callbackList)
        {
            for (CallBackTask task : callbackList)
            {
                if (task.getmSeq() == seq)
                {
                    callTask = task;
                    callbackList.remove(task);
                    break;
                }
            }
        }

        if (callTask != null && callTask.getCallback() != null)
        {
            logger.info(tipName+"callTask->doSendSuccess"+callTask);
            callTask.getCallback().doSendSuccess(datas);
        }
    }

    public boolean isEmpty()
    {
        return ss.isEmpty();
    }

}
