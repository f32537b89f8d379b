/*
 * Stand-in for the syrovia barcode codec (not served): QR encoding, handed on to ZXing's Encoder.
 * ZXing chooses the segment modes itself, so ENCODING_SEGMENT has no further effect.
 */
package com.syrovia.codec.qrcode.encoder;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.Encoder;
import com.syrovia.codec.EncodeHintType2;
import com.syrovia.codec.qrcode.level.ErrorCorrectionLevel2;

import java.util.EnumMap;
import java.util.Map;

public final class QrEncoder {
    private QrEncoder() {
    }

    public static QrCode encode(String contents, ErrorCorrectionLevel2 level, Map<EncodeHintType2, Object> hints) throws WriterException {
        Map<EncodeHintType, Object> zxingHints = new EnumMap<>(EncodeHintType.class);
        if (hints != null) {
            Object charset = hints.get(EncodeHintType2.CHARACTER_SET);
            if (charset != null) {
                zxingHints.put(EncodeHintType.CHARACTER_SET, charset.toString());
            }
            Object version = hints.get(EncodeHintType2.QRCODE_VERSION);
            if (version != null) {
                zxingHints.put(EncodeHintType.QR_VERSION, version);
            }
        }
        return new QrCode(Encoder.encode(contents, level.zxing, zxingHints));
    }
}
