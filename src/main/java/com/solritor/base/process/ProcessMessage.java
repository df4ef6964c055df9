package com.solritor.base.process;

import com.solritor.base.util.JsonUtil;

/**
 * A payload for the app's second process; posted on EventBus, it is posted there as itself.
 */
public class ProcessMessage {
    public String clazz;
    public String json;

    public ProcessMessage(Object payload) {
        clazz = payload.getClass().getName();
        json = JsonUtil.toJson(payload);
    }

    public Object payload() throws ClassNotFoundException {
        return JsonUtil.fromJson(json, Class.forName(clazz));
    }
}
