package permission;

import java.util.List;

/**
 * Stand-in for the result callback of the runtime-permission library the app was built with (not
 * served by any registry); see b0_2. b: the permissions granted and whether all asked were; a: the
 * permissions denied and whether one of them was denied for good.
 */
public interface f_2 {
    void b(List<String> permissions, boolean all);

    void a(List<String> permissions, boolean never);
}
