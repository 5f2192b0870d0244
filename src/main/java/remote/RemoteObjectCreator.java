package remote;

import android.content.Context;
import android.os.IBinder;

/**
 * Makes objects through an implementation class that is loaded by name (it ships outside the app):
 * the class is instantiated once as a binder and turned into T by createInterface.
 */
public abstract class RemoteObjectCreator<T> {
    private final String className;
    private T creator;

    protected RemoteObjectCreator(String className) {
        this.className = className;
    }

    public abstract T createInterface(IBinder binder);

    protected final synchronized T getCreator(Context context) throws CreationException {
        if (creator == null) {
            try {
                IBinder binder = (IBinder) context.getClassLoader().loadClass(className).newInstance();
                creator = createInterface(binder);
            } catch (ReflectiveOperationException e) {
                throw new CreationException("Could not load creator class " + className, e);
            }
        }
        return creator;
    }

    public static class CreationException extends Exception {
        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
