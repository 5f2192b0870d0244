// Stand-in for the pre-androidx support library's FragmentActivity (see Fragment.java beside it):
// Glide 3 names this type in one of its with(...) overloads; the app's activities are androidx ones.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
