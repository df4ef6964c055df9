package com.solritor.facetime.iot;

import com.google.gson.annotations.SerializedName;
import com.solritor.module.Contactor;

/**
 * <code>
 * 跳转拨打页面
 * {"target": {"sid":"aaaaaa", "uuid":"aaaaaa"}, "invitee": {"sid":"bbbbbb", "uuid":"bbbbbb"}}
 * <code/>
 */
public class SpeechCall {
    /**
     * Target contact for the call page.
     */
    @SerializedName("target")
    public Contactor contactor;
}
