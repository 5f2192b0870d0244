// Stand-in for the iCatch camera SDK (not served by any registry): image sizes ("WxH") in
// megapixels, rounded.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class ICatchCameraUtil {
    public static List<Integer> convertImageSizes(List<String> sizes) throws IchInvalidArgumentException {
        List<Integer> megapixels = new ArrayList<>();
        for (String size : sizes) {
            String[] wh = size.toLowerCase().split("x");
            try {
                megapixels.add((int) Math.round(Long.parseLong(wh[0].trim()) * Long.parseLong(wh[1].trim()) / 1e6));
            } catch (RuntimeException e) {
                throw new IchInvalidArgumentException("not an image size: " + size);
            }
        }
        return megapixels;
    }
}
