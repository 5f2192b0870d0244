/*
 * Media helpers for the camera SDK. They test file paths for emergency folders, decode image bytes
 * into a bitmap near a target size, and turn raw size strings into short labels such as "12M",
 * "30fps" or "4K". decodeSampledBitmap chains calculateInSampleSize and zoomBitmap; the other
 * helpers stand alone.
 */
package app.devicesupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import b7.Logger;
import util.StringUtils;

import com.icatchtek.control.customer.ICatchCameraUtil;
import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class ICatchMediaUtils {

    public static final String ICATCH_DFT_DEV_NAME_HEAD = "IC_";

    public static boolean isEmergencyFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        boolean ret = false;
        // "emr" is matched case-sensitively but "event" case-insensitively, so "/EVENT/a.mp4"
        // returns true while "/EMR/a.mp4" returns false.
        if (filePath.contains("emr")) {
            ret = true;
        } else if (filePath.toLowerCase().contains("event")) {
            ret = true;
        }
        return ret;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int w = options.outWidth;
        int h = options.outHeight;
        int inSampleSize = 1;

        // Doubles the sample size until both reduced sides fit, then keeps doubling while 4 bytes
        // per pixel would exceed 10 MB. For 4000x3000 with a 1000x750 target the first loop stops
        // at 4; 4000*3000/16*4 = 3000000 is under 10485760, so 4 is returned.
        while(h/inSampleSize > reqHeight || w/inSampleSize> reqWidth){
            inSampleSize *= 2;
        }

        long TEN_MB = 1024 * 1024 * 10;
        while (h * w / (inSampleSize * inSampleSize) * 4 > TEN_MB) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int dstWidth, int dstHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight and returns no bitmap. The second
        // decode uses the computed sample size. The result is null if decoding fails or scaling
        // runs out of memory.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bmp = zoomBitmap(bmp, dstWidth, dstHeight);
        return bmp;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, float width,float height) {
        if (bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = 1;
        // Scaling happens only when both sides are below the target, enlarging to fit inside it
        // with the aspect kept. For 100x50 into 400x300, 50*400 = 20000 is not above 100*300 =
        // 30000, so scale is 400/100 = 4, giving 400x200.
        if (w >= width || h >= height) {
            scale = 1;
        } else if (bitmap.getHeight() * width > bitmap.getWidth() * height) {
            scale = height / bitmap.getHeight();
        } else if (bitmap.getHeight() * width <= bitmap.getWidth() * height) {
            scale = width / bitmap.getWidth();
        }
        matrix.postScale(scale, scale);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }catch(OutOfMemoryError ex) {
            Logger.error("ICatchUtils", "zoomBitmap OutOfMemoryError");
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return bitmap;
    }

    /*
    SDK转换成功时，返回转换后的数值并在结尾加上M；
    否则按“宽x高”计算出像素数（百万）后结尾加上M，无法解析时原样返回。
     */
    public static List<String> formatImageSizes(List<String> oriImageSizeStrs) {
        List<String> retStrs = new ArrayList<String>(oriImageSizeStrs.size());

        List<Integer> convertedSizes = null;
        // If the SDK throws, convertedSizes stays null and every entry uses the fallback; a 0 from
        // the SDK also falls back for that entry.
        try {
            convertedSizes = ICatchCameraUtil.convertImageSizes(oriImageSizeStrs);
        } catch (IchInvalidArgumentException e) {
        }

        for (int i = 0; i < oriImageSizeStrs.size(); i++) {
            if (null != convertedSizes && convertedSizes.get(i) != 0) {
                retStrs.add(convertedSizes.get(i) + "M");
            } else {
                String ori = oriImageSizeStrs.get(i);
                String sp[] = ori.toLowerCase().split("x");
                if (sp.length == 2) {
                    try {
                        // Integer division truncates: "4000x3000" gives 12000000/1000/1000 = 12,
                        // so "12M", while "1920x1080" gives "2M"; non-numeric parts keep the
                        // original string.
                        retStrs.add(
                                Integer.valueOf(sp[0]) * Integer.valueOf(sp[1]) /
                                        1000 / 1000 + "M");
                    } catch (Exception e) {
                        retStrs.add(ori);
                    }
                } else {
                    retStrs.add(ori);
                }
            }
        }
        return retStrs;
    }

    public static String getVideoSizeWithFps(String videoSize) {
        if (videoSize == null) {
            Logger.info("ICatchUtils","getFullName videoSize is null!");
            return null;
        }

        String fullName = null;
        // Needs exactly one space: "1920x1080 30" becomes "1920x1080 30fps", and any other shape
        // logs and returns null.
        String sp[] = videoSize.split(" ");
        if (sp != null && sp.length == 2) {
            fullName = sp[0] + " " + sp[1] + "fps";
        } else {
            Logger.info("ICatchUtils","getFullName videoSize formate error!");
            return null;
        }
        Logger.info("ICatchUtils", "getFullName fullName=" + fullName);

        return fullName;
    }

    public static String getVideoResolutionName(String videoSize) {
        if (videoSize == null) {
            Logger.info("ICatchUtils","getFullName videoSize is null!");
            return null;
        }

        String fullName = null;
        String sp[] = videoSize.split(" ");
        if (sp != null && sp.length == 2) {
            fullName = sp[0];
        } else {
            Logger.info("ICatchUtils","getFullName videoSize formate error!");
            return null;
        }
        // Width alone picks 8K, 4K or 2K, while 1080P and 720P need exact sizes. So "2560x1440 30"
        // gives "2K", but "1920x1088 30" or an unparsable size keeps the raw token.
        if (fullName.contains("x")) {
            String parts[] = fullName.split("x");
            if (parts.length == 2) {
                try {
                    int width = Integer.valueOf(parts[0]);
                    int height = Integer.valueOf(parts[1]);
                    if (width > 7000) {
                        fullName = "8K";
                    } else if (width > 3000) {
                        fullName = "4K";
                    } else if (width > 1920) {
                        fullName = "2K";
                    } else if (width == 1920 && height == 1080) {
                        fullName = "1080P";
                    } else if (width == 1280 && height == 720) {
                        fullName = "720P";
                    }
                } catch (Exception e) {

                }
            }
        }
        Logger.info("ICatchUtils", "getFullName fullName=" + fullName);

        return fullName;
    }

    /**
     * Each element goes through String.valueOf in order, so [1080, 720] gives {"1080", "720"}.
     */
    public static String[] toStringArray(List<Integer> list) {
        String[] strArray = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strArray[i] = String.valueOf(list.get(i));
        }
        return strArray;
    }
}
