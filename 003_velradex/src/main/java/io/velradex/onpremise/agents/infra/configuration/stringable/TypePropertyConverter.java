/*
 * Base for converters that print an object's attributes as name.attr=value pieces. convert hands a
 * non-null value to the subclass's convertAttrs and otherwise falls back to the null-value form.
 * The helpers format each attribute with the converter's current name and append ", " unless the
 * attribute is marked last, so a subclass builds its text by concatenating helper calls.
 */
package io.velradex.onpremise.agents.infra.configuration.stringable;

public abstract class TypePropertyConverter<T> extends PropConverters.PropertyConverter<T> {
    /**
     * Example: converter name "proxy", attribute "port", value 8080 gives "proxy.port=8080", and
     * ITERATE_FMT gives "proxy.port=8080, ".
     */
    protected final static String ATTR_CONVERT_FMT = "%s.%s=%s";
    protected final static String ITERATE_FMT = ATTR_CONVERT_FMT+", ";

    /**
     * Leaves name and value to be set later, as TypeListPropertyConverter does through setName and
     * setValue.
     */
    public TypePropertyConverter() {
        super();
    }
    
    public TypePropertyConverter(final String name, final T value) {
        super(name, value);
    }

    @Override
    public String convert() {
        if(getValue() != null) {
            return convertAttrs();
        }

        return convertNullPropValue();
    }

    protected String toStringAttr(final String attrName, final Object attrValue) {
        return toStrAttrInList(attrName, attrValue, false);
    }

    protected String toStringLastAttr(String attrName, Object attrValue) {
        return toStrAttrInList(attrName, attrValue, true);
    }

    protected String toStringNullValueAttr(String attrName) {
        return toStrNullValueAttrInList(attrName, false);
    }

    protected String toStringNullValueLastAttr(String attrName) {
        return toStrNullValueAttrInList(attrName, true);
    }

    /**
     * A null attribute value prints as the literal "null", with the same separator rule as any
     * other value.
     */
    protected String toStrAttrInList(String attrName, Object attrValue, boolean isLast) {
        if(attrValue == null) {
            return toStrNullValueAttrInList(attrName, isLast);
        }

        String currentFmt = isLast ? ATTR_CONVERT_FMT : ITERATE_FMT;
        return String.format(currentFmt, getName(), attrName, attrValue);
    }

    protected String toStrNullValueAttrInList(String attrName, boolean isLast) {
        String currentFmt = isLast ? ATTR_CONVERT_FMT : ITERATE_FMT;
        return String.format(currentFmt, getName(), attrName, "null");
    }

    /**
     * Ending the concatenation with a toStringLastAttr or toStringNullValueLastAttr call leaves no
     * trailing ", ".
     */
    protected abstract String convertAttrs();

}
