/*
 * Holds the UI context a bot reports: a flag for general utterances, a list of hyper utterances
 * and free-form custom data. Each hyper utterance ties spoken phrases to a url, a type and a
 * parameter map. Fields are public and the classes are Serializable, so the payload can be filled
 * field by field or serialized. Both add methods recreate the list if it was set to null and then
 * append.
 */
package com.baidu.duer.botsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * uicontext payload class
 */
public class UiContextPayload implements Serializable {

    /**
     * hyper utterance class
     */
    public static class HyperUtterance implements Serializable {

        /**
         * Starts empty so the package constructor can addAll into it. The no-arg constructor
         * leaves it as an empty list.
         */
        public List<String> utterances = new ArrayList<>();

        public String url;

        public String type;

        /**
         * Null only for objects made with the no-arg constructor; the four-argument constructor
         * always fills it.
         */
        public HashMap<String, String> params;

        HyperUtterance(String url, List<String> utteranceList, String type, HashMap<String, String> extraData) {
            this.url = url;
            // Copies the given phrases instead of keeping the caller's list, so later changes to
            // that list are not reflected here.
            utterances.addAll(utteranceList);
            this.type = type;
            // A null extraData becomes an empty insertion-ordered map.
            this.params = extraData != null ? extraData : new LinkedHashMap<String, String>();
        }

        /**
         * Leaves url, type and params null until they are set directly.
         */
        public HyperUtterance() {

        }

        @Override
        public String toString() {
            return "HyperUtterance{" +
                    "mUtterances=" + utterances +
                    ", mUrl='" + url + '\'' +
                    ", mType='" + type + '\'' +
                    ", mParams=" + params +
                    '}';
        }
    }

    public boolean enableGeneralUtterances = true;

    public List<HyperUtterance> hyperUtterances = new ArrayList<>();

    /**
     * Insertion-ordered, so entries keep the order in which they were put.
     */
    public Map<String,String> customData = new LinkedHashMap<>();

    public void addHyperUtterance(String url, List<String> utterances, String type, HashMap<String,String> extraData) {
        // The constructor calls addAll on this list, which would throw on null, so null is
        // replaced with an empty list first.
        if (utterances == null) {
            utterances = new ArrayList<>();
        }

        HyperUtterance hu = new HyperUtterance(url, utterances, type, extraData);
        // The public field may have been set to null from outside, so the list is recreated before
        // adding.
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<>();
        }
        hyperUtterances.add(hu);
    }

    /**
     * Adds the given object itself, not a copy, and does not check it for null.
     */
    public void addHyperUtterance(HyperUtterance hu) {
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<>();
        }
        hyperUtterances.add(hu);
    }

    @Override
    public String toString() {
        return "UiContextPayload{" +
                "enableGeneralUtterances=" + enableGeneralUtterances +
                ", hyperUtterances=" + hyperUtterances +
                ", customDataMap=" + customData +
                '}';
    }

    public void setEnableGeneralUtterances(boolean enableGeneralUtterances) {
        this.enableGeneralUtterances = enableGeneralUtterances;
    }
}
