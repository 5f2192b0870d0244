package cmdmap;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * The Neo platform lists its files by page: start index and count.
 */
public class NeoCmdMap extends CmdMap {

    @Override
    public void onInit() {
        super.onInit();
        put(AbsApi.Album_Event_FileList, "3015&start=%d&count=%d");
    }
}
