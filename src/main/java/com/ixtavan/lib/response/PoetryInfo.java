/*
 * Breaks a poetry reading into three lists, for title, dynasty and author, and each item carries
 * its own base info. Getters return the parsed lists themselves, and a list missing from the JSON
 * is null rather than empty, so callers must check before iterating.
 */
package com.ixtavan.lib.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PoetryInfo {
    @SerializedName("title_infos")
    private List<TitleInfosItem> titleInfos;

    @SerializedName("dynasty_infos")
    private List<DynastyInfosItem> dynastyInfos;

    @SerializedName("author_infos")
    private List<AuthorInfosItem> authorInfos;

    public List<TitleInfosItem> getTitleInfos() {
        return titleInfos;
    }

    public List<DynastyInfosItem> getDynastyInfos() {
        return dynastyInfos;
    }

    public List<AuthorInfosItem> getAuthorInfos() {
        return authorInfos;
    }

    @Override
    public String toString() {
        return
                "PoetryInfo{" +
                        "title_infos = '" + titleInfos + '\'' +
                        ",dynasty_infos = '" + dynastyInfos + '\'' +
                        ",author_infos = '" + authorInfos + '\'' +
                        "}";
    }
}
