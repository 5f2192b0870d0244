package app.signin;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * A client of a remote service: subclasses name the action that starts the service and its
 * interface descriptor, turn its binder into T and hear of connection changes.
 */
public abstract class BaseServiceClient<T extends IInterface> {
    protected final Context context;
    protected final Looper looper;
    protected final int serviceId;
    protected final Object settings;
    protected final Object connectedListener;
    protected final Object failedListener;

    protected BaseServiceClient(Context context, Looper looper, int serviceId, Object settings,
            Object connectedListener, Object failedListener) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.settings = settings;
        this.connectedListener = connectedListener;
        this.failedListener = failedListener;
    }

    public abstract String getStartServiceAction();

    /** The lowest service version this client works with; the base takes any. */
    public int getMinVersion() {
        return 0;
    }

    public abstract T createServiceInterface(IBinder binder);

    public abstract String getServiceDescriptor();

    public abstract void onConnectStateChanged(int state, T service);
}
