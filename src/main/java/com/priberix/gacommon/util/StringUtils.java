/*
 * Null-tolerant string helpers: emptiness tests, regex-based format checks, masking, URL query
 * parsing, joining, number parsing and random text. isEmpty is the shared gate: each validator
 * that takes a String returns false, and the other helpers return "", 0 or an empty map, when it
 * reports empty, which also covers whitespace-only input and the literal text null. No state is
 * kept, and each Pattern is compiled anew on every call.
 */
package com.priberix.gacommon.util;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 字符串工具类
 *
 *
 */
public class StringUtils {

    /**
     * 获取指定长度的随机字符串
     *
     * @param length length
     * @return 随机字符串
     */
    public static String getRandomString(int length) {
        // Each character is drawn uniformly from 26 lowercase letters and 10 digits, using a new
        // Random on every call; a length of zero or less gives "".
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

	/**
	 * 获取url上的所有请求参数
	 * @param url 路径
	 * @return 一个保存了所有键值对参数的map
	 */
	public static HashMap<String,String> getURLparams(String url){
		HashMap<String,String> params = new HashMap<String,String>();
		if(isEmpty(url)){
			return params;
		}
		// Only text after the first '?' is parsed, and pairs split on '&': "a=1&b=x=y" gives {a=1,
		// b=x=y}, a pair like "c=" splits into one part and is skipped, a repeated key keeps its
		// last value, and values are not URL-decoded.
		if(url.contains("?")){
			String requestStr = url.substring(url.indexOf('?') + 1);
			String para[] = requestStr.split("&");
			for(String p : para){
				if(p!=null){
					String[] kv = p.split("=");
					if(kv.length==2 && kv[0]!=null && kv[1]!= null){
						params.put(kv[0],kv[1]);
					}else if(kv.length>2){
						//如果出现v中有“=”  特殊处理
						params.put(kv[0],p.substring(p.indexOf("=")+1));
					}
				}
			}
		}
		return params;
	}


    /**
     * 隐藏身份证号码
     * @param identityCard 身份证号码
     * @return 返回带隐藏符的身份证号码
     */
    public static String hideIdentityCardNum(String identityCard) {
        // IDs shorter than 15 characters give ""; otherwise indices 10 to 13 become asterisks, so
        // an 18-character ID keeps its first ten and last four characters.
        if (isEmpty(identityCard) || identityCard.length()<15) {
            return "";
        }
        StringBuilder sb = new StringBuilder(identityCard);
        return sb.replace(10, 14, "****").toString();
    }

    /**
     * 隐藏手机号码
     * @param phoneNum 手机号码
     * @return 返回带隐藏符的手机号
     */
    public static String hidePhone(String phoneNum) {
        // Indices 3 to 6 are masked: "12345678901" becomes "123****8901"; input shorter than 7
        // characters gives "".
        if (isEmpty(phoneNum) || phoneNum.length()<7) {
            return "";
        }
        StringBuilder sb = new StringBuilder(phoneNum);
        return sb.replace(3, 7, "****").toString();
    }

    /**
     * 判断字符串是否为 null 或全为空格
     * @param cs CharSequence
     * @return {@code true}: 空<br>{@code false}: 不为空
     */
    public static boolean isBlank(CharSequence cs) {
        // Null and zero-length input count as blank; otherwise any non-whitespace char makes it
        // non-blank, and unlike isEmpty the text "null" is not blank.
        int strLen = length(cs);
        if (strLen == 0) return true;
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(cs.charAt(i))) return false;
        }
        return true;
    }

    /**
     * 判断字符是否是数字或小数点
     *
     * @param c
     * @return
     */
    public static boolean isDigit(char c) {
        // '.' counts as a digit here, alongside '0' to '9'.
        return (c >= '0' && c <= '9') || Character.valueOf('.').equals(c);
    }

    /**
     * 验证输入的邮箱格式是否符合
     *
     * @param email
     * @return 是否合法
     */
    public static boolean isEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        Pattern p = Pattern.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断是否为空字符串("" 或 " " 或 "     " 等) 或 "null" (字符串)
     *
     * @param str String
     * @return true：为空字符串，false：不为空字符串
     */
    public static boolean isEmpty(String str) {
        // Both comparisons trim first, so "   " and " NULL " count as empty; only a non-null
        // string with other content gives false.
        return str == null
                || "".equalsIgnoreCase(str.trim())
                || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 更严格的空字符串判断
     *
     * @param str String
     * @return true：为空字符串，false：不为空字符串
     */
    public static boolean isEmptyStrict(String str) {
        // Adds "undefined", in any case and after trimming, to the values isEmpty already treats
        // as empty.
        return isEmpty(str)
                || "undefined".equalsIgnoreCase(str.trim());
    }


    /**
     * 校验身份证
     *
     * @param cardNum
     * @return true:符合要求
     */
    public static boolean isIdentifyCardNum(String cardNum) {
        if (isEmpty(cardNum)) {
            return false;
        }
        // Accepts exactly 18 digits, exactly 15 digits, or 17 digits followed by an x; no checksum
        // or date check is made.
        return Pattern.compile("^([0-9]{18}|[0-9]{15}|[0-9]{17}[x|X])$").matcher(cardNum).matches();
    }

    /**
     * 校验18位身份证
     *
     * @param cardNum
     * @return true:符合要求
     */
    public static boolean isIdentifyCardNum18(String cardNum) {
        if (isEmpty(cardNum)) {
            return false;
        }
        // The same check as isIdentifyCardNum without the 15-digit form.
        return Pattern.compile("^([0-9]{18}|[0-9]{17}[x|X])$").matcher(cardNum).matches();
    }

    /**
     * 是否是数字串
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if(isEmpty(str)){
            return false;
        }

        // Any run of digits and dots matches, so "1.2.3" and "." both count as numeric; empty
        // input has already been rejected above.
        return Pattern.compile("[0-9.]*").matcher(str).matches();
    }

    /**
     * 校验手机号
     *
     * @param mobile
     * @return
     */
    public static boolean isPhone(String mobile) {
        if (isEmpty(mobile)) {
            return false;
        }
        // Exactly 11 digits starting with 1; no further prefix is checked.
        return Pattern.compile("^1\\d{10}$").matcher(mobile).matches();
    }

    /**
     * 中英文姓名验证1-20位
     *
     * @param realName
     * @return
     */
    public static boolean isRealName(String realName) {
        if (isEmpty(realName)) {
            return false;
        }
        // Either 1 to 20 chars from the CJK range or 1 to 20 ASCII letters; a mix of both, spaces,
        // or 21 chars fail.
        return Pattern.compile("(([\u4e00-\u9fa5]{1,20})|([a-zA-Z]{1,20}))").matcher(realName).matches();
    }

    /**
     * 获取字符串长度
     * @param cs CharSequence
     * @return int
     */
    public static int length(CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    /**
     * list 转 字符串
     * @param list   list
     * @param symbol 分隔符
     * @return
     */
    public static String list2String(List<?> list, String symbol) {
        // A null or empty list gives ""; elements are appended via toString (a null element
        // appears as "null") and symbol goes only between them, so [1, 2, 3] with "," gives
        // "1,2,3".
        if (list == null || list.size() <= 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i));
            if (i != list.size() - 1) {
                result.append(symbol);
            }
        }
        return result.toString();
    }

    /**
     * 姓名规则
     *
     * @param name
     * @return
     */
    public static boolean nameInRules(String name) {
        if (isEmpty(name)) {
            return false;
        }
        // Accepts CJK-range chars plus word characters (letters, digits, underscore) in any mix
        // and any length; spaces or punctuation fail.
        return Pattern.compile("[\u4e00-\u9fa5\\w]+").matcher(name).matches();
    }

    /**
     * 密码规则
     *
     * @param pass
     * @return
     */
    public static boolean passInRules(String pass) {
        if (isEmpty(pass)) {
            return false;
        }
        // ASCII letters and digits only, with no length limit.
        return Pattern.compile("^[A-Za-z0-9]+$").matcher(pass).matches();
    }

    /**
     * 字符串转浮点数
     * @param text
     * @return
     */
    public static double toDouble(String text){
        if(isEmpty(text)){
            return 0d;
        }
        // Empty input and unparsable text both give 0, so a result of 0 does not tell which
        // happened; surrounding whitespace is ignored by Double.parseDouble.
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return 0d;
        }
    }
}
