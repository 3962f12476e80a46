/*
 * Renders maps as tab-indented, newline-separated lines for logs, with no newline after the last
 * line. The nested metadata formatter pads each key to twenty characters and picks the value text
 * by type: "null", a collection's size with its contents or a placeholder, a placeholder for
 * scan-mode arguments, and otherwise the value's toString. toStringCompact numbers class-signature
 * entries from zero and uses each signature's own compact form.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;

import java.util.Collection;
import java.util.Map;

public final class ToStringFormatter {

    public static class MetaDataFormatter {
        public static String toStringMetaDataCompact(Map<String, Object> metaData) {
            StringBuilder buf = new StringBuilder();

            int ctr = 0;
            int last = metaData.size();

            for (String key : metaData.keySet()) {
                buf.append(String.format("\t%-20s: %s", key, toStringMetaDataEntry(key, metaData.get(key))));
                // The pre-increment compares the count printed so far with the size, so three
                // entries get newlines after the first two only.
                if (++ctr < last) {
                    buf.append("\n");
                }
            }

            return buf.toString();
        }

        private static String toStringMetaDataEntry(String key, Object entry) {
            final String NOT_PRINTABLE = "... not printed here ...";

            if (entry == null) {
                return "null";
            }

            StringBuilder buf = new StringBuilder();

            if (entry instanceof Collection) {

                Collection castEntry = (Collection) entry;
                if (castEntry.isEmpty()) {
                    buf.append("empty collection");
                } else {
                    buf.append("collection of ")
                            .append(castEntry.size())
                            .append(" entries - ");
                    // With the key list below empty, every key passes and a non-empty collection
                    // is printed in full.
                    if (isPrintableCollection(key)) {
                        buf.append(entry);
                    } else {
                        buf.append(NOT_PRINTABLE);
                    }
                }


            } else {

                // special handling for certain types
                if (entry instanceof ScanModeArguments) {
                    buf.append(NOT_PRINTABLE);
                } else {
                    buf.append(entry);
                }
            }

            return buf.toString();
        }

        private static boolean isPrintableCollection(String key) {
            // A key listed here makes its collections show only their size.
            String[] notPrintableCollectionsKeys = {

            };

            for (String current : notPrintableCollectionsKeys) {
                if (current.equals(key)) {
                    return false;
                }
            }

            return true;
        }
    }
    public static String toStringCompact(Map<String, ClassSignature> map) {
        StringBuffer buf = new StringBuffer();

        int ctr = 0;
        for (String key : map.keySet()) {
            buf
                    .append(String.format("\t[%d]\t%s -> %s", ctr++, key, map.get(key).toStringCompact()));
            if (ctr < map.size())
                buf.append("\n");
        }

        return buf.toString();
    }

    private ToStringFormatter() {
        // forbid instantiation
    }
}
