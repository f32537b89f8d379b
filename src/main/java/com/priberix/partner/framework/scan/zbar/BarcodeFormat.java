package com.priberix.partner.framework.scan.zbar;

/**
 * 识别出的码制
 */
public enum BarcodeFormat {
    EAN8, EAN13, UPCA, UPCE, CODE39, CODE93, CODE128, CODABAR, ITF, QRCODE, PDF417, DATAMATRIX, AZTEC, NONE;

    /**
     * 由 ZXing 的码制换算，不认识的为 NONE
     */
    static BarcodeFormat of(com.google.zxing.BarcodeFormat format) {
        if (format == null) {
            return NONE;
        }
        switch (format) {
            case EAN_8:
                return EAN8;
            case EAN_13:
                return EAN13;
            case UPC_A:
                return UPCA;
            case UPC_E:
                return UPCE;
            case CODE_39:
                return CODE39;
            case CODE_93:
                return CODE93;
            case CODE_128:
                return CODE128;
            case CODABAR:
                return CODABAR;
            case ITF:
                return ITF;
            case QR_CODE:
                return QRCODE;
            case PDF_417:
                return PDF417;
            case DATA_MATRIX:
                return DATAMATRIX;
            case AZTEC:
                return AZTEC;
            default:
                return NONE;
        }
    }
}
