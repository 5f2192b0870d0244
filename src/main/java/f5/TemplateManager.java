package f5;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import datastyle.DataStyleTemplate;

/** The data style templates kept under the app's "datatpl/" folder, one directory each with a config.json. */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /** The first valid template by its index, or null when there is none. */
    public DataStyleTemplate getTemplate() {
        File[] dirs = new File(StorageMgr.ROOT_PATH, "datatpl").listFiles(File::isDirectory);
        List<DataStyleTemplate> templates = new ArrayList<>();
        if (dirs != null) {
            for (File dir : dirs) {
                DataStyleTemplate tpl = new DataStyleTemplate(dir.getAbsolutePath());
                if (tpl.loadFromFile(new File(dir, "config.json")) && tpl.valid) {
                    templates.add(tpl);
                }
            }
        }
        Collections.sort(templates);
        return templates.isEmpty() ? null : templates.get(0);
    }
}
