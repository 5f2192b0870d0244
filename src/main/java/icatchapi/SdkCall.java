package icatchapi;

import com.icatchtek.reliant.customer.exception.IchTransportException;

import b7.Logger;

/**
 * One call of the iCatch SDK that finds the camera gone or refusing: the wrappers answer a
 * fallback value then.
 */
public final class SdkCall {
    public interface Call<T> {
        T run() throws IchTransportException;
    }

    public static <T> T ask(Call<T> call, T fallback) {
        try {
            return call.run();
        } catch (IchTransportException e) {
            Logger.w("SdkCall", e.getMessage());
            return fallback;
        }
    }
}
