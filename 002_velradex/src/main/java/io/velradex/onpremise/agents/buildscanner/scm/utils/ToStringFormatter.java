/*
 * Renders a metadata map as an indented, readable block with one key per line. Each value goes
 * through toStringMetaDataEntry, which prints null, collections, ScanModeArguments and other
 * objects differently. isPrintableCollection decides whether a non-empty collection's contents are
 * shown.
 */
package io.velradex.onpremise.agents.buildscanner.scm.utils;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;

import java.util.Collection;
import java.util.Map;

public final class ToStringFormatter {

    public static class MetaDataFormatter {
        public static String toStringMetaDataCompact(Map<String, Object> metaData) {
            StringBuilder buf = new StringBuilder();
            int ctr = 0;
            // Newlines go only between entries. With three keys, ctr reaches 1 and 2 before the
            // last key, which gives two newlines and none at the end.
            int last = metaData.size();
            for (String key : metaData.keySet()) {
                // Each line starts with a tab and the key left-aligned in a 20-character field,
                // followed by a colon.
                buf.append("\t").append(String.format("%-20s: ", key)).append(toStringMetaDataEntry(key, metaData.get(key)));
                if (++ctr < last) buf.append("\n");
            }
            return buf.toString();
        }

        private static String toStringMetaDataEntry(String key, Object entry) {
            String NOT_PRINTABLE = "... not printed here ...";
            if (entry == null)  return "null";

            StringBuilder buf = new StringBuilder();

            if (entry instanceof Collection) {
                Collection<?> castEntry = (Collection<?>) entry;
                if (castEntry.isEmpty()) {
                    buf.append("empty collection");
                }
                else {
                    // The contents follow the size with no separator, so a two-element list [a, b]
                    // gives collection of size 2[a, b].
                    buf.append("collection of size ").append(castEntry.size());
                    if (isPrintableCollection(key))
                        buf.append(entry);
                    else
                        buf.append(NOT_PRINTABLE);
                }
            }
            else if (entry instanceof ScanModeArguments)  {
                buf.append(NOT_PRINTABLE);
            }
            else {
                buf.append(entry);
            }

            return buf.toString();
        }

        private static boolean isPrintableCollection(String key) {
            String[] notPrintableCollectionsKeys = new String[] {};

            for (String current : notPrintableCollectionsKeys) {
                if (current.equals(key)) return false;
            }

            return true;
        }
    }

    private ToStringFormatter () {}
}
