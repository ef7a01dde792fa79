/*
 * Reversibly scrambles bytes. Encoding swaps the nibbles of the first byte and XORs each later
 * byte with the original byte before it. Decoding undoes this in place, and the string helpers add
 * UTF-8 conversion, with Base64 on the encoding side.
 */
package com.base;

import java.util.Arrays;
import java.util.Base64;

/*
 *  简单的加密工具,异或算法
 */
public class SimpleCryptoUtils {
    //01 对数组或者byte进行编码
    public static byte[] EncodeData(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = null;
        try {
            int len = data.length;
            result = new byte[len];

            //1 交换第一位的高低四位
            result[0] = (byte) (((data[0] << 4) & 0xf0) | ((data[0] >> 4) & 0x0f));

            for (int i = 1; i < len; i++) {
                //2 其余每位与前一位原数异或
                result[i] = (byte) ((data[i] & 0xff) ^ (data[i - 1] & 0xff));
            }
            return result;
        } catch (Exception ee) {
            // An empty array fails at index 0 and ends up here, returning null.
            return null;
        }
    }

    // 02 对字符串进行编码
    public static byte[] EncodeStr(String srcStr) {
        byte[] result = null;
        try {
            result = EncodeData(srcStr.getBytes("utf-8"));
        } catch (Exception ee) {
            return null;
        }
        return result;
    }

    // 03 对编码进行解码(直接修改传入的数组)
    public static byte[] DecodeData(byte[] data) {
        byte[] result = null;
        try {
            int len = data.length;
            result = data;
            //1 把第一个位置还原加密位置
            result[0] = (byte) (((data[0] << 4) & 0xf0) | ((data[0] >> 4) & 0x0f));

            //2 每位与前一位已还原的数异或
            for (int i = 1; i < len; i++) {
                // Because result is the same array as data, data[i-1] has already been restored,
                // so 0x26 ^ 0x12 gives back 0x34.
                result[i] = (byte) ((data[i] & 0xff) ^ (data[i - 1] & 0xff));
            }
        } catch (Exception ee) {
            return null;
        }
        return result;
    }

    // 04 把byte数组编码反解为字符串
    public static String DecodeStr(byte[] data) {
        String result = "";
        //首先拿到一个byte数组,然后解码传递过来的byte数组
        byte[] destStr = DecodeData(data);

        //如果不为空
        if (destStr != null) {
            try {
                //把对应的byte数组转成一个字符串
                result = new String(destStr, 0, destStr.length, "utf-8");
            } catch (Exception ee) {

            }
        }
        // When DecodeData returns null, as it does for null or empty input, the result stays an
        // empty string.
        return result;
    }

    /**
    * 调用编码字符串
    * @return : java.lang.String
    * @param srcStr :
    */
    public static String getBase64Encode(String srcStr) {
        byte[] destStr = SimpleCryptoUtils.EncodeStr(srcStr);
        //使用java自带的base64库调用编码器进行编码,得到输出字符串
        String str = Base64.getEncoder().encodeToString(destStr);
        return str;

    }


    //05 获取解码的字符串
    public static String getDecStr(byte[] data) {
        // DecodeData overwrites its argument, so decoding a copy leaves the caller's array
        // unchanged.
        byte[] buffer = Arrays.copyOf(data, data.length);

        String srcStr = SimpleCryptoUtils.DecodeStr(buffer);
        return srcStr.toString();
    }

    public static void main(String[] args) {

    }
}
