/*
 * Renders a configuration's properties either as one line or as an indented multi-line block.
 * Subclasses build a PropConvertList via createPropConverters, and toStringProperties walks it in
 * list order, writing either each converter's own convert() text or a raw name:value pair. In the
 * raw form, a property named token has its value passed through TokenTruncated.truncateOrMask.
 * PropConvertList can also turn its converters into a name-to-text map.
 */
package io.velradex.onpremise.agents.infra.configuration.stringable;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StringableConfiguration {
    
    /**
     * Named values for the useConverter argument of toStringProperties.
     */
    public static boolean WITH_CONVERTER = true;
    public static boolean WITHOUT_CONVERTER = false;
    
    /**
     * Puts each property on its own tab-indented line.
     */
    private static final String PRETTY_FORMAT_PREFIX = System.lineSeparator() + "\t";
    private static final String SIMPLE_FORMAT_PREFIX = " ";
    private static final String KEY_VALUE_SEPARATOR = ":";
    private static final String TOKEN = "token";

    /**
     * Called afresh on every toStringProperties call; returning null prints "empty" instead of any
     * properties.
     */
    public abstract PropConvertList createPropConverters();

    /**
     * Example with title "Cfg", converters a=1 and b=2, no pretty print and no converter: "Cfg: "
     * then " a:1" then "," then " b:2" gives "Cfg:  a:1, b:2"; an empty, non-null list yields just
     * the title part.
     */
    public String toStringProperties(final String title, final boolean prettyPrint, final boolean useConverter) {
        final StringBuilder builder = new StringBuilder();
        
        if(StringUtils.isNotEmpty(title)) {
            builder.append(title).append(": ");
        }
        
        final PropConvertList propConverts = createPropConverters();
        if(propConverts == null) {
            builder.append("empty");
        } else {
            // For an empty list last is -1 and the loop never runs; otherwise the comma goes after
            // every entry except the final one, so in pretty mode it ends each line before the
            // next newline-tab prefix.
            int last = propConverts.size()-1, current = 0;
            for(final PropConverters.PropertyConverter<?> conv : propConverts) {
                toStringPropKeyValue(builder, conv, prettyPrint, useConverter);
                
                if(current < last) {
                    builder.append(",");
                }
                
                current++;
            }
        }
        
        return builder.toString();
    }
    
    private void toStringPropKeyValue(final StringBuilder builder, 
                                      final PropConverters.PropertyConverter<?> converter,
                                      final boolean prettyPrint,
                                      final boolean useConverter) {
        if(prettyPrint) {
            builder.append(PRETTY_FORMAT_PREFIX);
        } else {
            builder.append(SIMPLE_FORMAT_PREFIX);
        }

        // The convert() branch writes whatever the converter produces, with no token handling from
        // this class.
        if(useConverter) {
            builder.append(converter.convert());
        } else {
            final String converterName = converter.getName();

            // The name test ignores case, so "Token" or "TOKEN" is handled too; a null value is
            // turned into the text "null" before truncateOrMask sees it.
            final Object value =
                    TOKEN.equalsIgnoreCase(converterName) ?
                            // Try to truncate in case of a valid token value, and otherwise mask 
                            TokenTruncated.truncateOrMask(
                                    converter.getValue() != null ? converter.getValue().toString() : "null") :
                            converter.getValue();

            builder.append(converterName)
                    .append(KEY_VALUE_SEPARATOR)
                    .append(value);
        }
    }
    
    /**
     * Keeps converters in insertion order and allows repeated names.
     */
    public static class PropConvertList extends ArrayList<PropConverters.PropertyConverter<?>> {
        public boolean putSimpleProperty(final String propName, final Object value) {
            return add(new PropConverters.SimplePropertyConverter(propName, value));
        }

        public <V> boolean putSimplePropList(final String propName, final List<V> list) {
            return add(new PropConverters.SimpleListPropertyConverter(propName, list));
        }
        
        /**
         * Always uses convert(); when two converters share a name, the later one's text replaces
         * the earlier one in the map.
         */
        public Map<String, String> asMap() {
            final Map<String, String> propertiesMap = new HashMap<>();
            for(final PropConverters.PropertyConverter<?> conv : this) {
                propertiesMap.put(conv.getName(), conv.convert());
            }
            
            return propertiesMap;
        }
        
    }
}
