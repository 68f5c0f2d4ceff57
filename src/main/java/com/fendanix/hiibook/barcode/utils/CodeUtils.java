package com.fendanix.hiibook.barcode.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fendanix.hiibook.utils.ImageUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture file and draws QR codes, with zxing.
 */
public class CodeUtils {

    /** A picture is decoded at no less than this many px a side, enough for a code in a photo. */
    private static final int ANALYZE_SIZE = 1024;

    /** Told the result of analyzeBitmap. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }

    private CodeUtils() {
    }

    /**
     * Looks for a QR code in the picture at path and reports its text with the decoded picture,
     * or a failure when the file is no picture or holds no readable code. Runs on the calling
     * thread.
     */
    public static void analyzeBitmap(String path, AnalyzeCallback analyzeCallback) {
        Bitmap bitmap = ImageUtils.decodeBitmap(path, ANALYZE_SIZE, ANALYZE_SIZE);
        if (bitmap == null) {
            analyzeCallback.onAnalyzeFailed();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            result = null;
        } finally {
            reader.reset();
        }
        if (result != null) {
            analyzeCallback.onAnalyzeSuccess(bitmap, result.getText());
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    /**
     * A width x height QR code of text, black on white. A logo, when given, is drawn in the
     * middle at a fifth of the width (the code then uses the highest error correction so it
     * stays readable). Returns null when the text cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoSize = width / 5;
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoSize,
                    logoSize * logo.getHeight() / logo.getWidth(), true);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(scaledLogo, (width - scaledLogo.getWidth()) / 2f,
                    (height - scaledLogo.getHeight()) / 2f, null);
        }
        return bitmap;
    }
}
