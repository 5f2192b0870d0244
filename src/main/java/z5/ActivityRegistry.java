package z5;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera screens that are open (preview, album, image pager): each adds itself and removes
 * itself when it goes.
 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    public final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void register(Activity activity) {
        add(activity);
    }

    public void unregister(Activity activity) {
        remove(activity);
    }
}
