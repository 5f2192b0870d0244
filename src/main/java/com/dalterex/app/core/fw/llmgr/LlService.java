package com.dalterex.app.core.fw.llmgr;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * The module that tells whether the in-car screen's camera link service runs.
 */
public class LlService extends AbsService {
    public boolean running = false;

    public LlService(Context context) {
        super(context);
    }

    public boolean isRunning() {
        return running;
    }
}
