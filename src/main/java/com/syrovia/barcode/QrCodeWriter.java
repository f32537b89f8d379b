/*
 * Encodes text as a QR code and scales it into a BitMatrix2 of roughly the requested size. The
 * constructor reads the error correction level and segment-encoding flag once from the
 * string-keyed hints. encode sanitizes the contents, passes them to QrEncoder with hints from
 * createHints, and then draws each dark module as a square block. The block size is the largest
 * whole scale that fits, and the margin is added around the code. Any failure gives an
 * EncodeResult with zero sizes and no matrix.
 */
package com.syrovia.barcode;

import android.text.TextUtils;

import com.syrovia.codec.BarcodeFormat2;
import com.syrovia.codec.EncodeHintType2;
import com.syrovia.codec.matrix.BitMatrix2;
import com.syrovia.codec.qrcode.encoder.ByteMatrix;
import com.syrovia.codec.qrcode.encoder.QrCode;
import com.syrovia.codec.qrcode.encoder.QrEncoder;
import com.syrovia.codec.qrcode.level.ErrorCorrectionLevel2;
import com.syrovia.common.BarcodeContents;
import com.syrovia.common.EncodingSegment;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringValue;

import java.util.Map;

public final class QrCodeWriter extends BarcodeWriter {
    /**
     * Fixed at construction; defaults to ErrorCorrectionLevel2.L when the hints give no usable
     * value.
     */
    private ErrorCorrectionLevel2 errorCorrection;

    /**
     * Taken from the ENCODING_SEGMENT hint in any of several types; off unless that hint parses to
     * true.
     */
    private boolean encodingSegment;    //  是否分段编码，默认不分段

    public QrCodeWriter() {
        // Both public constructors pass null as the default level, so the level comes from the
        // hints or falls back to L.
        this(null, null);
    }

    public QrCodeWriter(Map<String, Object> hints) {
        this(null, hints);
    }

    /**
     * Create a barcode writer for QR codes.
     *
     * @param errorCorrection Default error correction level, used when the hints do not give one.
     */
    private QrCodeWriter(ErrorCorrectionLevel2 errorCorrection, Map<String, Object> hints) {
        super(hints);

        if (hints != null) {
            Object value = hints.get("ERROR_CORRECTION");
            if (value instanceof ErrorCorrectionLevel2) {
                errorCorrection = (ErrorCorrectionLevel2) value;
            } else if (value instanceof Integer) {
                // An Integer is used as an ordinal into ErrorCorrectionLevel2.values(); for
                // example, 0 selects the first declared level.
                errorCorrection = ErrorCorrectionLevel2.values()[(Integer) value];
            }
        }
        this.errorCorrection = errorCorrection != null ? errorCorrection : ErrorCorrectionLevel2.L;

        EncodingSegment encodingSegment = null;
        if (hints != null) {
            Object value = hints.get("ENCODING_SEGMENT");
            if (value != null) {
                // Each accepted type is turned into a boolean. Numbers count as true when
                // non-zero, and strings are parsed by EncodingSegment.parse with false as
                // fallback.
                if (value instanceof EncodingSegment) {
                    encodingSegment = new EncodingSegment(((EncodingSegment) value).value);
                } else if (value instanceof Boolean) {
                    encodingSegment = new EncodingSegment(((Boolean) value));
                } else if (value instanceof IntValue) {
                    encodingSegment = new EncodingSegment(((IntValue) value).value != 0);
                } else if (value instanceof Integer) {
                    encodingSegment = new EncodingSegment((Integer) value != 0);
                } else if (value instanceof StringValue) {
                    StringValue sv = (StringValue) value;
                    if (!TextUtils.isEmpty(sv.value)) {
                        encodingSegment = new EncodingSegment(EncodingSegment.parse(sv.value, false));
                    }
                } else if (value instanceof String) {
                    // Strings are trimmed first, so a blank value leaves segmenting unset instead
                    // of being parsed.
                    String s = ((String) value).trim();
                    if (!TextUtils.isEmpty(s)) {
                        encodingSegment = new EncodingSegment(EncodingSegment.parse(s, false));
                    }
                }
            }
        }
        // A missing, unrecognised or empty hint leaves encodingSegment null, which counts as
        // false.
        this.encodingSegment = encodingSegment != null && encodingSegment.value;
    }

    /**
     * TextUtils.isEmpty treats null as empty too, so null and "" both become a single space before
     * encoding.
     */
    @Override
    protected final String sanitizeContents(String contents) {
        // 如果内容为空用一个空格代替。
        return TextUtils.isEmpty(contents) ? " " : contents;
    }

    @Override
    protected final Map<EncodeHintType2, Object> createHints(String contents) {
        Map<EncodeHintType2, Object> hints = super.createHints(contents);

        hints.remove("MARGIN");

        // The QR version is passed through only when given; otherwise the encoder chooses it.
        Object version = this.hints.get("QRCODE_VERSION");
        if (version != null) {
            hints.put(EncodeHintType2.QRCODE_VERSION, version);
        }

        // The level and segment flag always come from the fields set in the constructor, not from
        // the raw hints.
        hints.put(EncodeHintType2.ERROR_CORRECTION, errorCorrection);
        hints.put(EncodeHintType2.ENCODING_SEGMENT, encodingSegment);

        return hints;
    }

    @Override
    public final EncodeResult encode(String contents, int width, int height) {
        // The sanitized text is wrapped with the QR format, and the wrapper's contents are what
        // gets encoded.
        BarcodeContents barcode = new BarcodeContents(BarcodeFormat2.QR_CODE,
                sanitizeContents(contents));
        contents = barcode.contents;

        try {
            QrCode code = QrEncoder.encode(contents, errorCorrection, createHints(contents));

            // A null code gives zero sizes and a null matrix, the same result as a failure.
            if (code == null) {
                return new EncodeResult(barcode, 0, 0, 0, 0, null);
            }

            // MARGIN is read as an Integer quiet zone, in modules, on each side; if absent, it is
            // 0. A value of another type throws and ends in the catch below.
            Integer marginValue = (Integer) hints.get("MARGIN");
            int margin;
            if (marginValue == null) {
                margin = 0;
            } else {
                margin = marginValue.intValue();
            }

            ByteMatrix matrix = code.getMatrix();
            int rawW = matrix.getWidth();
            int rawH = matrix.getHeight();
            // The margin is added on both sides, so a 21×21 code with margin 4 becomes 29×29
            // modules.
            rawW += (margin << 1);
            rawH += (margin << 1);

            // The largest whole scale that fits the requested size, at least 1.
            int scale = Math.max(1, Math.min(width / rawW, height / rawH));
            // Worked example: for 29 raw modules, a 300×200 request gives scale min(10, 6) = 6,
            // output 174×174 and a margin of 24 pixels. When the request is smaller than the raw
            // size, scale stays 1, so the output can be larger than requested.
            margin *= scale;
            int newW = rawW * scale;
            int newH = rawH * scale;

            // A clear matrix is created; only dark modules are drawn into it, and the margin stays
            // clear.
            BitMatrix2 bitMatrix = new BitMatrix2(newW, newH);

            int x = margin, y = margin;
            // x resets to the left margin at each row. Each module whose value is 1 fills a
            // scale×scale square at (x, y).
            for (int r = 0; r < matrix.getHeight(); r++) {
                x = margin;
                for (int c = 0; c < matrix.getWidth(); c++) {
                    if (matrix.get(c, r) == 1) {
                        bitMatrix.setRegion(x, y, scale, scale);
                    }
                    x += scale;
                }
                y += scale;
            }

            // The reported width and height are the unscaled module counts with margin included,
            // not the pixel size of bitMatrix.
            return new EncodeResult(barcode, 0, 0, rawW, rawH, bitMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            return new EncodeResult(barcode, 0, 0, 0, 0, null);
        }
    }
}
