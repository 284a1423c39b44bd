package com.baidu.duer.botsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * An intent the assistant understood, with its slots.
 */
public class BotIntent {

    public String name;

    public List<Slot> slots = new ArrayList<>();

    public static class Slot {

        public String name;

        public String value;

        public Slot(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
