package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.os.Build;

import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.AbsService;

import java.util.UUID;

/**
 * The phone module ("module_phone"): the phone's id and system, and its network (netMgr).
 */
public class PhoneService extends AbsService {
    public NetworkMgr netMgr;

    public PhoneService(Context context) {
        super(context);
        netMgr = new NetworkMgr(context);
    }

    /** The phone's id for this app: made once per install and kept. */
    public String getImei() {
        String id = PrefStore.get("phone_id_tagstring", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            PrefStore.put("phone_id_tagstring", id);
        }
        return id;
    }

    /** Brand and Android release, e.g. "Xiaomi 13". */
    public String getSystemVerInfo() {
        return Build.BRAND + " " + Build.VERSION.RELEASE;
    }
}
