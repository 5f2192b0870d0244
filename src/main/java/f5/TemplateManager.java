package f5;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import b7.Logger;
import datastyle.DataStyleTemplate;

/** The data style templates kept under the app's "datatpl/" folder, one directory each with a config.json. */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();
    /** The plainest template: a speed gauge and the altitude. */
    private static final String SHIPPED = "plain";

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /** The first valid template by its index, or null when there is none. */
    public DataStyleTemplate getTemplate() {
        File root = new File(StorageMgr.ROOT_PATH, "datatpl");
        installShipped(root);
        File[] dirs = root.listFiles(File::isDirectory);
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

    /** Writes the template the app ships (its assets' "datatpl/plain/config.json") when it is not there yet. */
    private void installShipped(File root) {
        File config = new File(root, SHIPPED + "/config.json");
        if (config.exists()) {
            return;
        }
        config.getParentFile().mkdirs();
        try (InputStream in = DalterexSDK.getContext().getAssets().open("datatpl/" + SHIPPED + "/config.json")) {
            Files.copy(in, config.toPath());
        } catch (IOException e) {
            Logger.error("TemplateManager", e);
        }
    }
}
