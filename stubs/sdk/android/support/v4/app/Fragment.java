// Stand-in for the pre-androidx support library's Fragment (the app uses androidx, and the support
// library's resources clash with androidx's): Glide 3 names this type in one of its with(...)
// overloads, so it must exist to compile those calls; the app never makes one.
package android.support.v4.app;

public class Fragment {
}
