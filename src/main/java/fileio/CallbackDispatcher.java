/*
 * Hands results to callbacks through one shared Handler: post wraps the callback and payload in a
 * message, and CallbackHandler unwraps it and calls onResult on the handler's thread. init must
 * run before any post, because post uses the static handler directly.
 */
package fileio;

import android.os.Handler;
import android.os.Message;

public class CallbackDispatcher
{
    public static Handler handler;

    public interface Callback
    {
        void onResult(Object object);
    }

    public static class CallbackMessage
    {
        public Callback callback;
        public Object payload;

        public CallbackMessage(Callback callback, Object payload)
        {
            this.callback = callback;
            this.payload = payload;
        }
    }

    public static void post(Object object, Callback callback)
    {
        final Message message = handler.obtainMessage();
        message.obj = new CallbackMessage(callback, object);
        handler.sendMessage(message);
    }

    public static void init()
    {
        // The no-argument Handler constructor binds to the calling thread's Looper, so callbacks
        // run on whichever thread calls init.
        handler = new CallbackHandler();
    }

    public static class CallbackHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            final CallbackMessage callbackMessage = (CallbackMessage) message.obj;
            // Messages without a payload wrapper or without a callback are dropped quietly.
            if (callbackMessage == null)
                return;

            final CallbackDispatcher.Callback callback = callbackMessage.callback;
            if (callback == null)
                return;

            callback.onResult(callbackMessage.payload);
        }
    }
}
