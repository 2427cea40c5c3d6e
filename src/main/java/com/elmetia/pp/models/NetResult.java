/*
 * Parses the server's JSON reply into the inherited code and message fields and the result string,
 * optionally running result through XorCipher.decrypt with AppConfig.signatureB. The string
 * constructors do the parsing, while the code-and-message constructor only stores its arguments.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.AppConfig;
import com.elmetia.pp.util.XorCipher;

import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用于请求网络的返回数据
 */
public class NetResult extends CallBackResult {


    public static final int NET_ERROR = -999;
    /**
     * 返回的数据
     */
    public String result;
    /**
     * 返回的原始数据
     */
    public byte[] responseBody;


    public NetResult(int code, String message) {
        super(code, message);
    }


    /**
     * 将请求到的结果解析为成员对象
     *
     * @param result_str  请求的结果
     * @param aesDecrypto 是否需要解密
     */
    private void handleNetResult(String result_str, boolean aesDecrypto) {
        // Null or empty input leaves every field untouched.
        if (!StringUtils.isEmpty(result_str)) {
            try {


                // Stored in the platform default charset before parsing, so responseBody is set
                // even when the JSON turns out to be invalid.
                responseBody = result_str.getBytes();

                if (!StringUtils.isEmpty(result_str)) {
                    //解析返回数据
                    JSONObject result = new JSONObject(result_str);

                    // Each key is read only when it is present and not JSON null; a reply without
                    // message keeps the earlier message value.
                    if (!result.isNull("code")) {
                        //返回代码
                        code = result.getInt("code");
                        LogUtils.log("code：" + code);
                    }
                    if (!result.isNull("message")) {
                        //返回提示
                        message = result.getString("message");
                        LogUtils.log("message：" + message);
                    }
                    if (!result.isNull("result")) {

                        if (aesDecrypto) {
                            //返回数据
                            this.result = XorCipher.decrypt(result.getString("result"),
                                    AppConfig.signatureB);
                        } else {
                            this.result = result.getString("result");
                        }

                        LogUtils.logWithTag("接口数据:", "======result：" + this.result);

                    }


                }
            } catch (JSONException e) {

                // Invalid JSON, or a code that isn't a number, sets NET_ERROR, and fields parsed
                // before the failure keep their values.
                code = NET_ERROR;
                e.printStackTrace();
            }
        }
    }

    public NetResult(String resultStr) {
        // Decryption is on by default; use the two-argument constructor with false for plain
        // replies.
        handleNetResult(resultStr, true);
    }

    public NetResult(String resultStr, boolean aesDecrypto) {
        handleNetResult(resultStr, aesDecrypto);
    }

}
