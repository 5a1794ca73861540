/*
 * Converts strings to and from Base64 text with commons-codec, encoding the input as UTF-8; main
 * runs one round trip and prints each stage.
 */
package com.prilavia.jinxin.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * 编码工具类
 *
 */
public class Base64JS {

    /**
     * 对字符串进行Base64编码,返回字符串
     */
    public static String encodeBase64(String input) {
        String res = "";
        // Null or empty input returns an empty string without encoding.
        if (input == null || input.equals("")) {
            return res;
        }
        Base64 base64 = new Base64();
        try {
            byte[] textByte = base64.encode(input.getBytes("utf-8"));
            res = new String(textByte);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this path, which leaves res empty, isn't
            // expected.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 对字符串解码，返回字符串
     */
    public static String unEncodeBase64(String input) {
        String res = "";
        Base64 base64 = new Base64();
        try {
            byte[] textByte2 = base64.decode(input.getBytes("utf-8"));
            // The decoded bytes become text through the platform's default charset.
            res = new String(textByte2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void main(String[] args) {
        String str = "测试老师\"、/";
        System.out.println(str);
        String resu = encodeBase64(str);
        System.out.println(resu);
        System.out.println(unEncodeBase64(resu));
    }

}
