/*
 * Encodes strings to Base64 text and decodes them back using the Apache Commons Codec Base64
 * class, reading the input's UTF-8 bytes when encoding; main runs one round trip and prints each
 * step.
 */
package com.prilavia.jinxin.util.netUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * @Package: com.prilavia.jinxin.util.netUtil
 * @ClassName: Base64JS
 * @Description:  base64编码解码工具类
 */
public class Base64JS {
    /**
     *  编码，空输入返回空串
     */
    public static String encodeBase64(String input) {
        if(input == null || input.equals("")){
            return "";
        }
        // UTF-8 is a charset every JVM must support, so the catch is not expected to run; if it
        // did, the method would return the empty string.
        Base64 base64 = new Base64();
        String str = "";
        //编码
        try {
           byte[] b = base64.encode(input.getBytes("utf-8"));
            str = new String(b);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     *  解码
     */
    public static String unEncodeBase64(String input) {
        Base64 base64 = new Base64();
        String str = "";
        try {
            // The decoded bytes are turned into a String using the platform default charset.
            byte[] b = base64.decode(input.getBytes("utf-8"));
            str = new String(b);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void main(String[] args) {
        String str = "测试老师\"、/";
        System.out.println(str);
        String e = Base64JS.encodeBase64(str);
        System.out.println(e);
        String d = Base64JS.unEncodeBase64(e);
        System.out.println(d);
    }
}
