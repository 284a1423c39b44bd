/*
 * Checks an EvalConfig and returns 0 if it passes, otherwise the code of the first failing check
 * in order: 1001 for a null config, 1002 for audio type, 1003 for lang, 1004 for question type. No
 * later check runs after a failure.
 */
package com.ixtavan.lib.config;

import com.ixtavan.lib.speech.EvalConstants;

public class ConfigValidator {
    public int validate(EvalConfig config) {
        if (config == null) {
            return 1001;
        }

        int audioType = config.getType();
        if (audioType != EvalConstants.TYPE_MP3 && audioType != EvalConstants.TYPE_WAV) {
            return 1002;
        }

        int lang = config.getLang();
        if (lang != EvalConstants.MODE_DEFAULT && lang != EvalConstants.MODE_OFFLINE) {
            return 1003;
        }

        int questionType = config.getQuestionType();
        if (questionType != EvalConstants.MODE_NONE && questionType != EvalConstants.MODE_DEFAULT
                && questionType != EvalConstants.MODE_ONLINE) {
            return 1004;
        }

        return 0;
    }
}
