/*
 * Dynasty entry of a poetry result as read by Gson. Callers reach its text and score through base
 * info, and its syllable list is parsed into generic objects with no getter.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynastyInfosItem {
    @SerializedName("syllable_infos")
    private List<Object> syllableInfos;

    @SerializedName("base_info")
    private BaseInfo baseInfo;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    public String toString() {
        return
                "DynastyInfosItem{" +
                        "syllable_infos = '" + syllableInfos + '\'' +
                        ",base_info = '" + baseInfo + '\'' +
                        "}";
    }
}
