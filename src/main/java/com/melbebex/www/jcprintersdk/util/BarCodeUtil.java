/*
 * Validates and normalizes barcode text for the printer's numbered barcode types (20–28).
 * barcodeFormatCheck picks a per-symbology checker by type, and every checker returns the same
 * result code: 0 usable, 1 length problem (for EAN/UPC this also covers a wrong check digit), 2
 * bad characters, 3 both, and 4 blank. barcodeContentFormat picks the matching formatter, which
 * runs its own checker again and uses that code to decide what to do. It can keep the text, cut or
 * pad it, or replace bad characters first. EAN and UPC formatters finish by appending a GS1 check
 * digit from getCheckNumber, while the other types cap the content at 80 characters.
 */
package com.melbebex.www.jcprintersdk.util;

import com.google.zxing.FormatException;
import com.google.zxing.oned.UPCEReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 条形码转换工具类  该工具只可适用于打印指令的条码类型+0
 */
public class BarCodeUtil {
    /**
     * 条码类型对应的int值 ps:对应打印指令的条码类型+0
     * 20:CODE128
     * 21:UPC_A
     * 22:UPC_E
     * 23:EAN13
     * 24:EAN8
     * 25:CODE39
     * 26:CODE93
     * 27:CODE_BAR
     * 28:ITF25
     */
    public static final int BARCODE_TYPE_CODE128 = 20;
    public static final int BARCODE_TYPE_UPC_A = 21;
    public static final int BARCODE_TYPE_UPC_E = 22;
    public static final int BARCODE_TYPE_EAN13 = 23;
    public static final int BARCODE_TYPE_EAN8 = 24;
    public static final int BARCODE_TYPE_CODE39 = 25;
    public static final int BARCODE_TYPE_CODE93 = 26;
    public static final int BARCODE_TYPE_CODE_BAR = 27;
    public static final int BARCODE_TYPE_ITF25 = 28;

    /**
     * 获取条码校验和数字
     *
     * @param barcodeType       条码类型
     * @param barcodeContentStr 条码内容
     * @return 校验和，长度不为7、11、12或计算失败时返回-1
     */
    public static int getCheckNumber(int barcodeType, String barcodeContentStr) {
        // Only bodies of 7 (EAN-8, UPC-E), 11 (UPC-A) or 12 (EAN-13) characters are accepted,
        // meaning content without its check digit. Any other length, such as a full 13-digit
        // EAN-13, gives -1.
        int len = barcodeContentStr.length();
        if (len == 7 || len == 11 || len == 12) {
            try {
                // 条码中的UPC_E转换UPC_A用于校验和的计算
                if (barcodeType == BARCODE_TYPE_UPC_E) {
                    return getStandardUPCEANChecksum(UPCEReader.convertUPCEtoUPCA(barcodeContentStr));
                } else {
                    return getStandardUPCEANChecksum(barcodeContentStr);
                }
            } catch (FormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * GS1 标准校验位：从右往左奇数位乘 3 与偶数位相加，取补足到 10 的倍数的差
     */
    private static int getStandardUPCEANChecksum(CharSequence s) throws FormatException {
        // Worked example for the EAN-8 body 1234567. From the right the weights alternate
        // 3,1,3,...: 7×3+6+5×3+4+3×3+2+1×3 = 60, and (1000−60)%10 = 0, giving 12345670.
        int sum = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            // Subtracting '0' maps '0'–'9' to 0–9; any other char falls outside that range and is
            // rejected.
            int digit = s.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            // The weight depends on the position counted from the right, so the rightmost body
            // digit always gets weight 3 whatever the string's length.
            sum += ((s.length() - 1 - i) % 2 == 0) ? digit * 3 : digit;
        }
        // With at most 12 digits the sum is at most 216, so 1000 − sum stays positive and the
        // result is 0–9. A sum that is already a multiple of 10 gives 0.
        return (1000 - sum) % 10;
    }

    /**
     * 判断条形码是否可用
     *
     *
     * @param barcodeType: 条形码的类型+0
     * @param barcodeContent：条形码的字符串
     * @return <p>
     * 0:可用
     * 1:长度异常
     * 2:内容异常
     * 3:长度异常以及内容异常
     * 4:内容为空
     * -1:未知的条形码类型
     * </p>
     */
    public static int barcodeFormatCheck(int barcodeType, String barcodeContent) {
        // Null is reported here as 4. Blank or whitespace-only text goes on to the per-type
        // checker, which also returns 4.
        if (barcodeContent == null) {
            return 4;
        }
        // Stays -1 when the type matches no case, since the switch has no default.
        int barcodeVerificationResult = -1;
        switch (barcodeType) {
            case BARCODE_TYPE_CODE128:
                barcodeVerificationResult = code128FormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_UPC_A:
                barcodeVerificationResult = upcAFormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_UPC_E:
                barcodeVerificationResult = upcEFormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_EAN13:
                barcodeVerificationResult = ean13FormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_EAN8:
                barcodeVerificationResult = ean8FormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_CODE39:
                barcodeVerificationResult = code39FormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_CODE93:
                barcodeVerificationResult = code93FormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_CODE_BAR:
                barcodeVerificationResult = codeBarFormatCheck(barcodeContent);
                break;
            case BARCODE_TYPE_ITF25:
                barcodeVerificationResult = itf25FormatCheck(barcodeContent);
                break;
        }
        return barcodeVerificationResult;
    }

    /**
     * 调用此函数前请先通过barcodeFormatCheck函数检验条形码内容
     *
     * @param barcodeType：条形码类型
     * @param barcodeContent：条形码原始内容
     * @return：处理后条形码
     */
    public static String barcodeContentFormat(int barcodeType, String barcodeContent) {
        // Unlike barcodeFormatCheck, an unknown type is not rejected. The default branch only caps
        // the text at 80 characters.
        String barcodeData;
        switch (barcodeType) {
            // Each formatter calls its own checker again, so the output does not depend on the
            // caller having checked first. Null or blank input yields a type-specific placeholder
            // such as "0", "00", "A00A" or an all-zero EAN/UPC string.
            case BARCODE_TYPE_CODE128:
                barcodeData = code128ContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_UPC_A:
                barcodeData = upcAContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_UPC_E:
                barcodeData = upcEContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_EAN13:
                barcodeData = ean13ContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_EAN8:
                barcodeData = ean8ContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_CODE39:
                barcodeData = code39ContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_CODE93:
                barcodeData = code93ContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_CODE_BAR:
                barcodeData = codeBarContentFormat(barcodeContent);
                break;
            case BARCODE_TYPE_ITF25:
                barcodeData = itf25ContentFormat(barcodeContent);
                break;
            default:
                // codeContentFormat does no character checks, so for an unlisted type any text up
                // to 80 chars passes through.
                barcodeData = codeContentFormat(barcodeContent);
                break;
        }
        return barcodeData;
    }


    /**
     * 处理code93条码内容
     * code93处理规则：
     * 支持1～80位，A-Z0-9 空格$%+\-/.以外的字符被0替换，超出80位的内容截取前80位。
     *
     * @param barCodeContent
     * @return
     */
    private static String code93ContentFormat(String barCodeContent) {
        // Null or blank input returns this one-character placeholder.
        String barcodeStr = "0";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return barcodeStr;
        }
        int lengthCheckResult = code93FormatCheck(barCodeContent);
        // The character class is the checker's pattern negated, so exactly the characters the
        // checker rejects are replaced, one at a time, with "0". Whitespace is in the class via \s
        // and is therefore kept. Example: "ab-1" becomes "00-1".
        barcodeStr = getRegularFormatString(barCodeContent, barcodeStr, lengthCheckResult, "[^A-Z0-9 $%+\\-/.\\s]{1,1}", "0");
        return barcodeStr;
    }

    /**
     * 处理code 39一维码内容
     * code39处理规则：
     * 支持1～80位，A-Z0-9$%+\-/.以外的字符被0替换，超出80位的内容截取前80位。
     *
     * @param barCodeContent
     * @return
     */
    private static String code39ContentFormat(String barCodeContent) {
        String barcodeStr = "0";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return barcodeStr;
        }
        int lengthCheckResult = code39FormatCheck(barCodeContent);
        // Same scheme as Code 93, with spaces allowed only through \s. Lowercase letters count as
        // invalid, so "Abc" becomes "A00".
        barcodeStr = getRegularFormatString(barCodeContent, barcodeStr, lengthCheckResult, "[^A-Z0-9$%+\\-/.\\s]{1,1}", "0");
        return barcodeStr;
    }

    /**
     * 处理code128条码内容
     * <p>
     * code128处理规则：
     * 支持1～80位ASCII字符，非ASCII字符被?替换，超出80位的内容截取前80位。
     *
     * @param barCodeContent
     * @return
     */
    private static String code128ContentFormat(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return "0";
        }
        String barcodeStr;
        // Code 128 accepts every char up to 127. Result 1 means only that the text is longer than
        // 80 chars.
        int lengthCheckResult = code128FormatCheck(barCodeContent);
        switch (lengthCheckResult) {
            case 0:
                // Result 0 means 1–80 ASCII chars, which are passed through untouched.
                barcodeStr = barCodeContent;
                break;
            case 1:
                barcodeStr = codeContentFormat(barCodeContent);
                break;
            case 2:
            case 3:
                // Each char above 127 becomes '?' before the 80-char cap. A character outside the
                // Basic Multilingual Plane is two Java chars and so becomes "??".
                barcodeStr = replaceToString(barCodeContent, '?');
                barcodeStr = codeContentFormat(barcodeStr);
                break;
            default:
                // Only result 4 lands here, and the blank guard above already returns for that
                // case.
                barcodeStr = "0";
                break;
        }
        return barcodeStr;
    }

    /**
     * ean13码的格式处理
     * <p>
     * ean13校验位处理规则
     * <p>
     * 【12位纯数字】   保持原内容
     * 【13位纯数字】   第13位是错误的校验数字时，修正其值为计算的校验数字值
     * 【超过13位】     从第一个字符开始截取前12位后自动生成校验位拼成条码的其余部分
     * 【低于12位】     在内容末尾补0至12位后自动生成校验位拼成条码的其余部分
     * 【含有数字以外的字符】 非数字字符替换为0，再按上述方式截取或补位并生成校验位
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String ean13ContentFormat(String barCodeContent) {
        // Thirteen zeros are returned for null or blank input.
        String ean13Content = "0000000000000";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return ean13Content;
        }
        int lengthCheckResult = ean13FormatCheck(barCodeContent);
        // getFormatString keeps valid text on 0, resizes all-digit text and rechecks its check
        // digit on 1, and zeroes non-digits before resizing on 2 or 3. Here 13 is the full length
        // including the check digit. Example: "12345" gets result 1, is padded to "123450000000",
        // and has check digit 3 appended, giving "1234500000003".
        ean13Content = getFormatString(barCodeContent, ean13Content, lengthCheckResult, 13, BARCODE_TYPE_EAN13);
        return ean13Content;
    }

    /**
     * ean13码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int ean13FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult = 0;
        int barCodeContentLen = barCodeContent.length();
        // Twelve digits are taken as a body without its check digit and count as usable. The
        // formatter then returns them as 12 digits, with no digit appended.
        if (barCodeContentLen == 12) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        } else if (barCodeContentLen == 13) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            if (matcher.matches()) {
                // The 13th digit is compared as text with the digit computed from the first 12. A
                // mismatch is reported as 1, so formatting recomputes the check digit instead of
                // replacing characters.
                String checkNumberStr = barCodeContent.substring(12, 13);
                String autoCheckNumStr = getCheckNumber(BARCODE_TYPE_EAN13, barCodeContent.substring(0, 12)) + "";
                if (checkNumberStr.equals(autoCheckNumStr)) {
                    lengthCheckResult = 0;
                } else {
                    lengthCheckResult = 1;
                }
            } else {
                lengthCheckResult = 2;
            }
        } else {    // 如果不是长度为12和13的其它长度（含其它特殊字符）都转换为13位
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            // Any other length, including more than 13, is a length problem: 1 when all digits,
            // otherwise 3.
            lengthCheckResult = matcher.matches() ? 1 : 3;
        }
        return lengthCheckResult;
    }

    /**
     * ean8码的格式处理
     * <p>
     * ean8校验位处理规则
     * <p>
     * 【7位纯数字】   保持原内容
     * 【8位纯数字】   第8位是错误的校验数字时，修正其值为计算的校验数字值
     * 【超过8位】     从第一个字符开始截取前7位后自动生成校验位拼成条码的其余部分
     * 【低于7位】     在内容末尾补0至7位后自动生成校验位拼成条码的其余部分
     * 【含有数字以外的字符】 非数字字符替换为0，再按上述方式截取或补位并生成校验位
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String ean8ContentFormat(String barCodeContent) {
        String ean8Content = "00000000";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return ean8Content;
        }
        // Same flow as EAN-13 with 8 as the full length. Example: "123" is padded to "1230000" and
        // its check digit is appended.
        int lengthCheckResult = ean8FormatCheck(barCodeContent);
        ean8Content = getFormatString(barCodeContent, ean8Content, lengthCheckResult, 8, BARCODE_TYPE_EAN8);
        return ean8Content;
    }

    /**
     * ean8码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int ean8FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult;
        int barCodeContentLen = barCodeContent.length();
        // Seven digits count as a body without check digit and are kept at seven by the formatter.
        if (barCodeContentLen == 7) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        } else if (barCodeContentLen == 8) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            if (matcher.matches()) {
                // The last of eight digits is checked against the digit computed from the first
                // seven. For example, 12345670 returns 0 and 12345679 returns 1.
                String checkNumberStr = barCodeContent.substring(7, 8);
                String autoCheckNumStr = getCheckNumber(BARCODE_TYPE_EAN8, barCodeContent.substring(0, 7)) + "";
                if (checkNumberStr.equals(autoCheckNumStr)) {
                    lengthCheckResult = 0;
                } else {
                    lengthCheckResult = 1;
                }
            } else {
                lengthCheckResult = 2;
            }
        } else {    // 如果不是长度为7和8的其它长度（含其它特殊字符）都转换为8位
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        }
        return lengthCheckResult;
    }


    /**
     * upcA码的格式处理
     * <p>
     * upcA校验位处理规则
     * <p>
     * 【11位纯数字】   保持原内容
     * 【12位纯数字】   第12位是错误的校验数字时，修正其值为计算的校验数字值
     * 【超过12位】     从第一个字符开始截取前11位后自动生成校验位拼成条码的其余部分
     * 【低于11位】     在内容末尾补0至11位后自动生成校验位拼成条码的其余部分
     * 【含有数字以外的字符】 非数字字符替换为0，再按上述方式截取或补位并生成校验位
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String upcAContentFormat(String barCodeContent) {
        String upcAContent = "000000000000";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return upcAContent;
        }
        int lengthCheckResult = upcAFormatCheck(barCodeContent);
        // Example: the 12-digit 036000291459 has a wrong last digit and gets result 1, so its
        // first 11 digits are kept and the check digit is recomputed as 2, giving 036000291452.
        upcAContent = getFormatString(barCodeContent, upcAContent, lengthCheckResult, 12, BARCODE_TYPE_UPC_A);
        return upcAContent;
    }

    /**
     * upcA码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int upcAFormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult = -1;
        int barCodeContentLen = barCodeContent.length();
        // Eleven digits are treated as an unchecked body, just like twelve for EAN-13.
        if (barCodeContentLen == 11) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        } else if (barCodeContentLen == 12) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            if (matcher.matches()) {
                // The 12th digit must equal the checksum of the first 11. For example,
                // 036000291452 returns 0.
                String checkNumberStr = barCodeContent.substring(11, 12);
                String autoCheckNumStr = getCheckNumber(BARCODE_TYPE_UPC_A, barCodeContent.substring(0, 11)) + "";
                if (checkNumberStr.equals(autoCheckNumStr)) {
                    lengthCheckResult = 0;
                } else {
                    lengthCheckResult = 1;
                }
            } else {
                lengthCheckResult = 2;
            }
        } else {    // 如果不是长度为11和12的其它长度（含其它特殊字符）都转换为12位
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        }
        return lengthCheckResult;
    }

    /**
     * upcE码的格式处理
     * <p>
     * upcE校验位处理规则
     * <p>
     * 【校验通过】       保持原内容
     * 【以0开头】        超过7位截取前7位，不足7位在末尾补0至7位
     * 【不以0开头】      在最开头插入一个0，超过6位截取前6位，不足6位在末尾补0至6位
     * 之后将非数字字符替换为0，并自动生成校验位拼成8位条码
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String upcEContentFormat(String barCodeContent) {
        String upcEContent = "00000000";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return upcEContent;
        }

        // The checker's result only detects already-valid input. Results 1 to 3 all go through the
        // same normalization below.
        int lengthCheckResult = upcEFormatCheck(barCodeContent);
        char startNum = barCodeContent.charAt(0);
        int barCodeContentLen = barCodeContent.length();
        if (lengthCheckResult == 0) {
            return barCodeContent;
        }
        // Content not starting with '0' gets a '0' prefix and keeps six characters, so the body is
        // always seven characters long and starts with '0'. Example: "123" becomes "0" + "123" +
        // "000" = "0123000".
        if (startNum != '0') {
            if (barCodeContentLen > 6) {
                // The int 0 concatenates as the character '0'.
                barCodeContent = 0 + barCodeContent.substring(0, 6);
            } else {
                int ceil = 6 - barCodeContentLen;
                StringBuilder prefixNum = new StringBuilder();
                if (ceil != 0) {
                    for (int i = 0; i < ceil; i++) {
                        prefixNum.append("0");
                    }
                }
                barCodeContent = 0 + barCodeContent + prefixNum.toString();
            }
        } else {
            // Content that already starts with '0' is cut or padded to seven characters. An
            // eight-digit input with a wrong check digit therefore loses its last digit, for
            // example "01234567" becomes "0123456".
            if (barCodeContentLen > 7) {
                barCodeContent = barCodeContent.substring(0, 7);
            } else {
                int ceil = 7 - barCodeContentLen;
                StringBuilder prefixNum = new StringBuilder();
                if (ceil != 0) {
                    for (int i = 0; i < ceil; i++) {
                        prefixNum.append("0");
                    }
                }
                barCodeContent = barCodeContent + prefixNum.toString();
            }
        }
        // Non-digits are zeroed only after sizing, so the checksum sees seven characters and the
        // appended digit makes eight.
        barCodeContent = replaceToNumString(barCodeContent);
        int checkNumber = getCheckNumber(BARCODE_TYPE_UPC_E, barCodeContent);
        barCodeContent = barCodeContent + checkNumber;
        return barCodeContent;
    }

    /**
     * upcE码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int upcEFormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult = -1;
        int barCodeContentLen = barCodeContent.length();
        // Seven digits are accepted as a body only when they start with '0'. Any other first digit
        // gives 1, so the formatter prefixes a '0'.
        if (barCodeContentLen == 7) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            if (matcher.matches()) {
                char startNum = barCodeContent.charAt(0);
                lengthCheckResult = startNum == '0' ? 0 : 1;
            } else {
                lengthCheckResult = 2;
            }
        } else if (barCodeContentLen == 8) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            if (matcher.matches()) {
                // For eight digits, the stored digit must match the UPC-A-based checksum of the
                // first seven, and the first digit must be '0'. Either failure gives 1.
                String checkNumberStr = barCodeContent.substring(7, 8);
                String autoCheckNumStr = getCheckNumber(BARCODE_TYPE_UPC_E, barCodeContent.substring(0, 7)) + "";
                if (checkNumberStr.equals(autoCheckNumStr)) {
                    char startNum = barCodeContent.charAt(0);
                    lengthCheckResult = startNum == '0' ? 0 : 1;
                } else {
                    lengthCheckResult = 1;
                }
            } else {
                lengthCheckResult = 2;
            }
        } else {    // 如果不是长度为7和8的其它长度（含其它特殊字符）都转换为8位
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        }
        return lengthCheckResult;
    }

    /**
     * itf25码的格式处理
     * <p>
     * itf25处理规则
     * <p>
     * 【超过80位】   截取前80位
     * 【奇数位】     在内容前面补0
     * 【纯数字以外】 非数字字符替换为0，再按上述方式处理
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String itf25ContentFormat(String barCodeContent) {
        // Blank input yields "00", a placeholder of even length.
        String itf25Content = "00";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return itf25Content;
        }
        // The length is read before any replacement. replaceToNumString keeps the length, so this
        // value still holds afterwards.
        int barCodeContentLen = barCodeContent.length();
        int lengthCheckResult = itf25FormatCheck(barCodeContent);
        switch (lengthCheckResult) {
            case 0:
            case 1:
                // More than 80 characters are cut to 80, which is even. Otherwise an odd length
                // gets a leading "0" so the digit count is even, for example "123" becomes "0123".
                if (barCodeContentLen > 80) {
                    barCodeContent = barCodeContent.substring(0, 80);
                } else if (barCodeContentLen % 2 != 0) {
                    barCodeContent = 0 + barCodeContent;
                }
                itf25Content = barCodeContent;
                break;
            case 2:
            case 3:
                // Non-digits are zeroed before sizing. For example, "1A3" becomes "103" and then
                // "0103".
                barCodeContent = replaceToNumString(barCodeContent);
                if (barCodeContentLen > 80) {
                    barCodeContent = barCodeContent.substring(0, 80);
                } else if (barCodeContentLen % 2 != 0) {
                    barCodeContent = 0 + barCodeContent;
                }
                itf25Content = barCodeContent;
                break;
        }
        return itf25Content;
    }

    /**
     * itf25码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int itf25FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult;
        int barCodeContentLen = barCodeContent.length();
        // Valid Interleaved 2 of 5 content here has an even length of at most 80 digits. An odd
        // length or more than 80 digits counts as a length problem.
        if (barCodeContentLen == 0 || (barCodeContentLen % 2 != 0) || barCodeContentLen > 80) {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        } else {
            // 匹配纯数字
            Pattern pattern = Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        }
        return lengthCheckResult;
    }


    /**
     * code39码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int code39FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult;
        int barCodeContentLen = barCodeContent.length();
        // The valid length range is 1–80. The pattern allows uppercase letters, digits, $ % + - /
        // . and any whitespace, so lowercase letters give 2 or 3.
        if (barCodeContentLen == 0 || barCodeContentLen > 80) {
            // 匹配大写英文字母、数字以及code39支持的特殊字符
            Pattern pattern = Pattern.compile("[A-Z0-9$%+\\-/.\\s]*");
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        } else {
            // 匹配大写英文字母、数字以及code39支持的特殊字符
            Pattern pattern = Pattern.compile("[A-Z0-9$%+\\-/.\\s]*");
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        }
        return lengthCheckResult;
    }


    /**
     * codeContent码的格式处理
     * <p>
     * codeContent处理规则(code128也用codeContent处理)
     * <p>
     * 【超过80位】  截取前80位
     * <p>
     *
     * @param barCodeContent
     * @return
     */
    private static String codeContentFormat(String barCodeContent) {
        // Null or blank input becomes "0". Otherwise the only change is a cap at the first 80
        // characters, with no character checks.
        String codeContent = "0";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return codeContent;
        }
        int barCodeContentLen = barCodeContent.length();
        if (barCodeContentLen > 80) {
            barCodeContent = barCodeContent.substring(0, 80);
        }
        codeContent = barCodeContent;
        return codeContent;
    }


    /**
     * code93码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int code93FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult;
        int barCodeContentLen = barCodeContent.length();
        if (barCodeContentLen == 0 || barCodeContentLen > 80) {
            // 匹配大写英文字母、数字以及code93支持的特殊字符
            Pattern pattern = Pattern.compile("[A-Z0-9 $%+\\-/.\\s]*");
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 1 : 3;
        } else {
            // 匹配大写英文字母、数字以及code93支持的特殊字符
            Pattern pattern = Pattern.compile("[A-Z0-9 $%+\\-/.\\s]*");
            Matcher matcher = pattern.matcher(barCodeContent);
            lengthCheckResult = matcher.matches() ? 0 : 2;
        }
        return lengthCheckResult;
    }


    /**
     * codeBar码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int codeBarFormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int barCodeContentLen = barCodeContent.length();
        // A single character is checked alone against the data set and can only give 0 or 2.
        String startStr = barCodeContent.substring(0, 1);
        if (barCodeContentLen == 1) {
            Pattern pattern = Pattern.compile("[0-9$+\\-/.:]*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barCodeContent);
            return matcher.matches() ? 0 : 2;
        }
        String endStr = barCodeContent.substring(barCodeContentLen - 1, barCodeContentLen);
        // When the first and last characters are the same letter from A B C D T N * E, both are
        // stripped and only the middle is checked. An empty middle matches because of the *
        // quantifier, so "AA" gives 0. Different start and stop letters, as in "A12B", are not
        // stripped, and the letters then fail with 2.
        if (startStr.equals(endStr) && startStr.matches("[ABCDTN*E]")) {
            barCodeContent = barCodeContent.substring(1, barCodeContentLen - 1);
        }
        Pattern pattern = Pattern.compile("[0-9$+\\-/.:]*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(barCodeContent);
        // After the blank guard this checker returns only 0 or 2, never the length codes 1 or 3.
        return matcher.matches() ? 0 : 2;
    }


    /**
     * codeBar码的格式处理
     * <p>
     * codeBar码的处理规则
     * <p>
     * 【开头为A,B,C,D,T,N,*,E】     保留开头字符作为起止符，中间不符合条件的字符转换为0
     * 【不符合条件的字符】           将此不符合条件的字符转换为0
     * 【开头或结尾为T,N,*,E】        变换为A,B,C,D字符
     *
     * @param barCodeContent
     * @return
     */
    private static String codeBarContentFormat(String barCodeContent) {
        // Returned for null or blank input.
        String codeBarContent = "A00A";
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return codeBarContent;
        }
        int barCodeContentLen = barCodeContent.length();
        // 整个条码长度
        int totalLen = barCodeContent.length();
        // A single start/stop letter is wrapped as letter + "00" + letter, for example "B" becomes
        // "B00B". Any other single character is cleaned and followed by "0", for example "7"
        // becomes "70".
        if (totalLen == 1) {
            if (barCodeContent.matches("[ABCDTN*E]")) {
                barCodeContent = barCodeContent + "00" + barCodeContent;
            } else {
                barCodeContent = regReplace(barCodeContent, "[^0-9$+\\-/.:]{1,1}", "0") + "0";
            }
            // The one-character result skips the check and letter mapping further down, so "T"
            // stays "T00T".
            codeBarContent = barCodeContent;
        } else {
            String startStr = barCodeContent.substring(0, 1);
            String endStr = barCodeContent.substring(barCodeContentLen - 1, barCodeContentLen);
            // Two characters are handled as follows. Two letters give start + "00" + start ("AB" →
            // "A00A"). A start letter alone gives for example "A5" → "A50A". An end letter alone
            // has its invalid characters zeroed ("5A" → "50"). Two data characters stay unchanged.
            if (totalLen == 2) {
                // 开头和结尾都为起止符时，以开头字符补成四位
                if (startStr.matches("[ABCDTN*E]") && endStr.matches("[ABCDTN*E]")) {
                    barCodeContent = startStr + "00" + startStr;
                } else if (startStr.matches("[ABCDTN*E]")) {  // 只有开头为起止符时，补0并以开头字符结尾
                    barCodeContent = startStr + endStr + "0" + startStr;
                } else if (endStr.matches("[ABCDTN*E]")) {  // 只有结尾为起止符时，不符合条件的字符转换为0
                    barCodeContent = regReplace(barCodeContent, "[^0-9$+\\-/.:]{1,1}", "0");
                }
                // Maps a T, N, * or E start letter to A, B, C or D before the shared check below.
                barCodeContent = codeBarReplaceHeadAndEnd(barCodeContent, startStr);
            } else {
                // 开头为起止符时保留开头和结尾
                if (startStr.matches("[ABCDTN*E]")) {
                    if (endStr.matches("[ABCDTN*E]")) {  // 开头和结尾都为起止符
                        String contentStr = barCodeContent.substring(1, barCodeContentLen - 1);
                        // A single middle character gets a "0" after it, for example "A5B" becomes
                        // "A50B".
                        if (contentStr.length() == 1) {   // 中间内容长度为1时，在其后补0
                            barCodeContent = startStr + contentStr + "0" + endStr;
                        }
                    } else {    // 结尾不是起止符时，以开头字符作为结尾并将中间不满足要求的替换为0
                        // 中间不满足要求的替换为0
                        String contentStr = barCodeContent.substring(1, barCodeContentLen);
                        contentStr = regReplace(contentStr, "[^0-9$+\\-/.:]{1,1}", "0");
                        barCodeContent = startStr + contentStr + startStr;
                    }
                }
            }
            // The content is checked again after the rewrites. startStr and the length are read
            // again because the string may have changed.
            int checkNumber = codeBarFormatCheck(barCodeContent);
            startStr = barCodeContent.substring(0, 1);
            barCodeContentLen = barCodeContent.length();
            switch (checkNumber) {
                case 0:
                    // Valid content only has its start letter mapped. For example, "T12T" passes
                    // the check with middle "12" and becomes "A12A".
                    barCodeContent = codeBarReplaceHeadAndEnd(barCodeContent, startStr);
                    codeBarContent = barCodeContent;
                    break;
                case 2:
                case 3:
                    String qk = "";
                    // On failure with a start letter, the last character is replaced by the start
                    // letter and the middle is cleaned, so "A12B" becomes "A12A". Without a start
                    // letter, every invalid character is replaced by "0".
                    if (startStr.matches("[ABCDTN*E]")) {
                        barCodeContent = startStr + regReplace(barCodeContent.substring(1, barCodeContentLen - 1),
                                "[^0-9$+\\-/.:]{1,1}", "0") + startStr;
                        barCodeContent = codeBarReplaceHeadAndEnd(barCodeContent, startStr);
                        qk = barCodeContent;
                    } else {
                        qk = regReplace(barCodeContent, "[^0-9$+\\-/.:]{1,1}", "0");
                    }
                    codeBarContent = qk;
                    break;
            }
        }
        return codeBarContent;
    }


    /**
     * codeBar码的将开头和结尾的“T,N,*,E”转换为A,B,C,D
     *
     * @param str
     * @param headStr 开头字符
     * @return
     */
    private static String codeBarReplaceHeadAndEnd(String str, String headStr) {
        // Blank input yields the placeholder "A00A".
        if (str == null || "".equals(str.trim())) {
            return "A00A";
        }
        // Only the head letter is mapped, and String.replace swaps every occurrence of it. A
        // different stop letter, such as the E in "T12E", is left as it is.
        if (headStr.equals("T")) {
            str = str.replace("T", "A");
        } else if (headStr.equals("N")) {
            str = str.replace("N", "B");
        } else if (headStr.equals("*")) {
            str = str.replace("*", "C");
        } else if (headStr.equals("E")) {
            str = str.replace("E", "D");
        }
        return str;
    }


    /**
     * code128码的格式检查
     *
     * @param barCodeContent
     * @return
     */
    private static int code128FormatCheck(String barCodeContent) {
        if (barCodeContent == null || "".equals(barCodeContent.trim())) {
            return 4;
        }
        int lengthCheckResult;
        int barCodeContentLen = barCodeContent.length();
        // Length over 80 counts as a length problem and any char above 127 as a content problem.
        // Together they give 3.
        if (barCodeContentLen < 1 || barCodeContentLen > 80) {
            boolean flag = false;
            for (int i = 0; i < barCodeContentLen; i++) {
                char c = barCodeContent.charAt(i);
                // The first char above 127 decides the outcome, so the scan stops there.
                if (c > 127) {
                    flag = true;
                    break;
                }
            }
            lengthCheckResult = flag ? 3 : 1;
        } else {
            boolean flag = false;
            for (int i = 0; i < barCodeContentLen; i++) {
                char c = barCodeContent.charAt(i);
                if (c > 127) {
                    flag = true;
                    break;
                }
            }
            lengthCheckResult = flag ? 2 : 0;
        }
        return lengthCheckResult;
    }


    /**
     * Java正则表达式替换指定字符串
     *
     * @param sourceStr   要处理的原字符串
     * @param pattern     正则表达式
     * @param replaceStr  要替换的字符串
     * @return
     */

    public static String regReplace(String sourceStr, String pattern, String replaceStr) {
        // The pattern is compiled on every call. replaceStr follows Matcher replacement syntax, so
        // a $ or \ in it would be treated as special.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(sourceStr);
        sourceStr = m.replaceAll(replaceStr);
        return sourceStr;
    }


    /**
     * 非数字字符型字符串转换为数字字符串
     *
     * @param handlingStr 处理的字符串
     * @return
     */
    public static String replaceToNumString(String handlingStr) {
        // Null or whitespace-only input is returned as given, spaces included.
        if (handlingStr == null || "".equals(handlingStr.trim())) {
            return handlingStr;
        }
        char[] cs = handlingStr.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            // Any char outside '0'–'9' (codes 48–57), including whitespace, becomes '0'.
            if (c < 48 || c > 57) {
                cs[i] = 48;
            }
        }
        handlingStr = new String(cs);
        return handlingStr;
    }

    /**
     * 非ASCII字符替换为指定字符
     *
     * @param handlingStr 处理的字符串
     * @param replaceStr  要替换的字符
     * @return
     */
    public static String replaceToString(String handlingStr, char replaceStr) {
        if (handlingStr == null || "".equals(handlingStr.trim())) {
            return handlingStr;
        }
        char[] cs = handlingStr.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            char c = cs[i];
            // Only chars above 127 are replaced, so ASCII control characters pass through.
            if (c > 127) {
                cs[i] = replaceStr;
            }
        }
        handlingStr = new String(cs);
        return handlingStr;
    }


    /**
     * 对EAN13，EAN8，UPCA，UPCE将非数字字符替换为0，位数不够的在末尾补0，超出的进行截取，
     * 然后返回添加校验数据后的内容
     *
     * @param barCode      需处理的条码值
     * @param handlingNum  处理的位数
     * @param codeTypeInt  条形码的类型判断
     */
    private static String getHandlingAbnormalDataStr(String barCode, int handlingNum, int codeTypeInt) {
        // The length is read before replacement, which keeps the length the same.
        int barCodeLen = barCode.length();
        // 替换非数字字符为0，将字符类型转换为数字字符
        String barCodeStr = replaceToNumString(barCode);
        // Text at or above the full length is cut to the body length (one less), dropping any
        // check digit it had. Shorter text is padded with trailing zeros. EAN-8 example: "12A4"
        // becomes "1204", then "1204000", and check digit 1 is appended, giving "12040001".
        if (barCodeLen >= handlingNum) {
            barCodeStr = barCodeStr.substring(0, (handlingNum - 1));
        } else {
            // 位数不够时在末尾补0
            int ceil = (handlingNum - 1) - barCodeLen;
            StringBuilder prefixNum = new StringBuilder();
            if (ceil != 0) {
                for (int i = 0; i < ceil; i++) {
                    prefixNum.append("0");
                }
            }
            barCodeStr = barCodeStr + prefixNum.toString();
        }
        String checkNumber = getCheckNumber(codeTypeInt, barCodeStr) + "";
        return barCodeStr + checkNumber;
    }


    /**
     * 长度拦截，当前的位数进行截取
     * EAN13，EAN8，UPCA，UPCE的长度拦截操作
     * 超出处理的位数时从第一个字符开始截取前(处理的位数-1)位后自动生成校验位拼成条码的其余部分
     * 低于处理的位数时在内容末尾补0至(处理的位数-1)位后自动生成校验位拼成条码的其余部分
     * 等于处理的位数时：最后一位是错误的校验数字时，修正其值为计算的校验数字值
     *
     * @param barCode     需处理的内容
     * @param handlingNum 处理的位数
     * @param codeTypeInt 条形码的类型判断
     */
    private static String lengthInterceptStr(String barCode, int handlingNum, int codeTypeInt) {
        int barCodeLen = barCode.length();
        // A full-length input keeps its check digit when that digit is correct. Otherwise the last
        // digit is dropped and recomputed.
        if (barCodeLen == handlingNum) {
            String checkNumberStr = barCode.substring(handlingNum - 1, handlingNum);
            String autoCheckNumStr = getCheckNumber(codeTypeInt, barCode.substring(0, handlingNum - 1)) + "";
            if (checkNumberStr.equals(autoCheckNumStr)) {
                return barCode;
            } else {
                barCode = barCode.substring(0, (handlingNum - 1));
                String checkNumber = getCheckNumber(codeTypeInt, barCode) + "";
                barCode = barCode + checkNumber;
            }
        } else if (barCodeLen > handlingNum) {
            // Longer input keeps its first body-length digits and gets a new check digit, for
            // example a 15-digit EAN-13 keeps 12.
            barCode = barCode.substring(0, (handlingNum - 1));
            String checkNumber = getCheckNumber(codeTypeInt, barCode) + "";
            barCode = barCode + checkNumber;
        } else {
            // Shorter input is padded with zeros to the body length. If it already has the body
            // length the padding is empty and only the check digit is added.
            int ceil = (handlingNum - 1) - barCodeLen;
            StringBuilder prefixNum = new StringBuilder();
            for (int i = 0; i < ceil; i++) {
                prefixNum.append("0");
            }
            barCode = barCode + prefixNum.toString();
            String checkNumber = getCheckNumber(codeTypeInt, barCode) + "";
            barCode = barCode + checkNumber;
        }
        return barCode;
    }

    /**
     * 长度以及异常数据处理
     *
     * @param barCode     需要处理的字符串
     * @param defaultStr  默认字符串
     * @param resultCode  格式检查结果
     * @param handlingNum 处理的位数
     * @param codeTypeInt 用于获取条码类型，判断处理方式（规则）
     * @return
     */
    private static String getFormatString(String barCode, String defaultStr, int resultCode, int handlingNum, int codeTypeInt) {
        // Result codes 4 and -1 match no case, so defaultStr, the caller's placeholder, is
        // returned.
        switch (resultCode) {
            case 0:
                defaultStr = barCode;
                break;
            case 1:
                defaultStr = lengthInterceptStr(barCode, handlingNum, codeTypeInt);
                break;
            case 2:
            case 3:
                defaultStr = getHandlingAbnormalDataStr(barCode, handlingNum, codeTypeInt);
                break;
        }
        return defaultStr;
    }

    /**
     * 长度以及异常数据处理
     *
     * @param barCode         需要处理的字符串
     * @param defaultStr      默认字符串
     * @param resultCode      格式检查结果
     * @param handlingPattern 匹配不合法字符的正则表达式
     * @param handlingNum     替换不合法字符的字符串
     * @return
     */
    private static String getRegularFormatString(String barCode, String defaultStr, int resultCode, String handlingPattern, String handlingNum) {
        // Here handlingNum carries the replacement text for each illegal character. Code 4 returns
        // defaultStr.
        switch (resultCode) {
            case 0:
                defaultStr = barCode;
                break;
            case 1:
                defaultStr = codeContentFormat(barCode);
                break;
            case 2:
            case 3:
                // Replacement runs before the 80-char cap. Both keep one char per char, so the cap
                // counts the same characters.
                defaultStr = regReplace(barCode, handlingPattern, handlingNum);
                defaultStr = codeContentFormat(defaultStr);
                break;
        }
        return defaultStr;
    }

}
