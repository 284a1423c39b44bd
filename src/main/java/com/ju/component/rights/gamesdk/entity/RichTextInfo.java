/*
 * Holds scene texts, each a scene code with its content, so a caller can pick one scene's text by
 * its code.
 */
package com.ju.component.rights.gamesdk.entity;

import java.util.List;

/**
 * Texts of a scene (the anti-addiction rules).
 */
public class RichTextInfo {
    /**
     * Starts null, not empty, so a lookup by scene code must check it first.
     */
    private List<RichContent> richContents;

    public List<RichContent> getRichContents() {
        return richContents;
    }

    public static class RichContent {
        private String sceneCode;
        private String content;

        public String getSceneCode() {
            return sceneCode;
        }

        public String getContent() {
            return content;
        }
    }
}
