/*
 * Holds an ordered list of HTTP header name/value pairs that is built once through HeadersBuilder
 * and then only read. The builder checks each pair before storing it and drops an invalid one
 * after a debug log. build() copies the builder's list, so later builder calls do not change a
 * Headers already built. Lookups by name ignore case, while equality compares the pairs in order
 * and with case.
 */
package com.ju.lib.gslb.config;

import com.ju.lib.cache.util.StackLogger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Headers {
    /**
     * Duplicate names are allowed and kept in insertion order.
     */
    private final List<Header> entries;
    private Headers(HeadersBuilder builder) {
        entries = new ArrayList<>(builder.entries);
    }

    public int size() {
        return entries.size();
    }

    public String name(int index) {
        return entries.get(index).name;
    }

    public String value(int index) {
        return entries.get(index).value;
    }

    /**
     * Scans from the front, so with two "Accept" entries the first one's value is returned;
     * returns null when no name matches, including for a null argument, since
     * equalsIgnoreCase(null) is false.
     */
    public String get(String name) {
        for (Header header : entries) {
            if (header.name.equalsIgnoreCase(name))
                return header.value;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Headers))
            return false;

        Headers other = (Headers) obj;
        // Order and case matter: [A=1, B=2] differs from [B=2, A=1], and "Host" differs from
        // "host".
        return entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    private static class Header {
        final String name;
        final String value;

        Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Header))
                return false;

            Header header = (Header) other;
            return equalsNullSafe(header.name, this.name)
                    && equalsNullSafe(header.value, this.value);
        }

        @Override
        public int hashCode() {
            // Combines both fields as 31*hash(name)+hash(value), treating null as 0, so pairs
            // equal under equals get the same hash.
            return 31 * (name == null ? 0 : name.hashCode()) + (value == null ? 0 : value.hashCode());
        }

        private boolean equalsNullSafe(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static final class HeadersBuilder {
        private final List<Header> entries = new ArrayList<>();

        public Headers build() {
            return new Headers(this);
        }

        /**
         * An invalid pair leaves the list unchanged, and the builder is still returned for
         * chaining.
         */
        public HeadersBuilder add(String name, String value) {
            if (!checkNameAndValue(name, value)) {
                return this;
            }

            entries.add(new Header(name, value));
            return this;
        }

        private boolean checkNameAndValue(String name, String value) {
            if (name == null) {
                StackLogger.debug("HTTP2.Stack", "checkNameAndValue name == null");
                return false;
            }

            if (name.isEmpty()) {
                StackLogger.debug("HTTP2.Stack", "checkNameAndValue name is empty");
                return false;
            }

            int namelength = name.length();
            for (int i = 0; i < namelength; i++) {
                char c = name.charAt(i);
                // Names must be visible ASCII 0x21–0x7e; "Content Type" fails at index 7 because
                // of the space.
                if (c <= 0x20 || c >= 0x7f) {
                    StackLogger.debug("HTTP2.Stack", "checkNameAndValue " + String.format("Unexpected char %#04x at %d in header name: %s", (int) c, i, name));
                    return false;
                }
            }

            if (value == null) {
                StackLogger.debug("HTTP2.Stack", "checkNameAndValue value == null");
                return false;
            }

            int valueLen = value.length();
            for (int i = 0; i < valueLen; i++) {
                char c = value.charAt(i);
                // Values may hold tab and 0x20–0x7e, so "a\tb" passes while "a\nb" fails at index
                // 1.
                if ((c <= 0x1f && c != '\t') || c >= 0x7f) {
                    StackLogger.debug("HTTP2.Stack", "checkNameAndValue " + String.format("Unexpected char %#04x at %d in %s value: %s", (int) c, i, name, value));
                    return false;
                }
            }

            return true;
        }

        public HeadersBuilder removeAll(String name) {
            for (Iterator<Header> i = entries.iterator(); i.hasNext();) {
                // Stored names are never null because add and set check them; a null argument
                // matches nothing, since equalsIgnoreCase(null) is false.
                if (i.next().name.equalsIgnoreCase(name)) {
                    i.remove();
                }
            }
            return this;
        }

        public HeadersBuilder set(String name, String value) {
            // The check runs before removeAll, so a rejected value leaves any existing headers
            // with that name in place.
            if (!checkNameAndValue(name, value)) {
                return this;
            }

            removeAll(name);
            entries.add(new Header(name, value));
            return this;
        }
    }
}
