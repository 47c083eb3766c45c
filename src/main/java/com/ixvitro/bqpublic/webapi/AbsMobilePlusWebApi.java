/*
 * Base for the server's POST endpoints. Each subclass fills paramsBySort in its constructor, sends
 * its parameters plus generaltCheckSum() from fetchJsonData_post, and parses the reply in
 * saveData. doPost chains these steps on a new thread, so saveData never runs on the caller's
 * thread.
 */
package com.ixvitro.bqpublic.webapi;

import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalConstant;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobilePlus服务器端与访问相关接口的抽象类
 */
public abstract class AbsMobilePlusWebApi implements IMobilePlusWebApi {
    public static final String CHECKSUM_KEY = "YOUR_CHECKSUM_KEY";
    protected String baseUrl = GlobalData.baseUrl;
    /**
     * Static, so every endpoint instance signs and sends the same userid and siteid values.
     */
    protected static String userid = String.valueOf(466);
    protected static String siteid = String.valueOf(465);
    /**
     * 参数按照key进行排序
     */
    protected String paramsBySort = "";

    /**
     * 生成checksum：md5(密钥 + 按key排序并格式化后的请求参数)，
     * 与请求参数一起发送到服务端校验。
     */
    protected String generaltCheckSum() {
        MD5 md5 = new MD5();
        // The key is prepended directly, so the digest input is the key followed by text that
        // begins with "&", such as "&from=android&templateid=5&ver=..."; any change to that text
        // changes the checksum.
        String checkSum = md5.getMD5ofStr(CHECKSUM_KEY + paramsBySort);
        return checkSum;
    }

    @Override
    public void doPost() {
        new Thread() {

            @Override
            public void run() {
                String result = fetchJsonData_post();
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.has("errcode")) {
                        // 106: checksum校验失败
                        if (jobj.getInt("errcode") == 106) {
                            ((CrashApplication) GlobalData.applicationContext).sendEmptyMessage(GlobalConstant.APP_CANNOT_GET_THE_DATA);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the errcode check whatever its outcome, even for errcode 106 or a
                // reply that failed to parse, so each saveData must handle error replies itself.
                saveData(result);
            }
        }.start();

    }

    @Override
    public void doGet() {
    }

    /**
     * post方式获取Json数据
     */
    abstract public String fetchJsonData_post();

    /**
     * 保存Json数据到本地
     *
     * @param jsonData
     */
    public abstract void saveData(String jsonData);
}
