/*
 * Converts a list-valued property by reusing one element converter for every entry, naming each
 * entry after the list name plus its index and joining the results with ", ".
 */
package io.velradex.onpremise.agents.infra.configuration.stringable;

import java.util.List;

public class TypeListPropertyConverter<V> extends PropConverters.PropertyConverter<List<V>> {

    private TypePropertyConverter<V> typeConverter;
    
    public TypeListPropertyConverter(final String name, final List<V> value, final TypePropertyConverter<V> typeConverter) {
        super(name, value);
        this.typeConverter = typeConverter;
    }

    @Override
    public String convert() {
        // The shared typeConverter is renamed and refilled per entry, so after the call it holds
        // the last entry's indexed name and value; null and empty lists go to the base class
        // helpers instead.
        typeConverter.setName(getName());

        final StringBuilder builder = new StringBuilder();
        if (getValue() == null) {
            return convertNullPropValue();
        } else if(getValue().isEmpty()) {
            return convertEmptyPropValue();
        }
        
        int last = getValue().size()-1, current = 0;
        for(final V entry : getValue()) {
            typeConverter.setValue(entry);
            builder.append(toStringEntry(entry, current, current == last));
            current++;
        }

        return builder.toString();
    }

    private String toStringEntry(final V entry, final int index, final boolean isLast) {
        // Example: a list named "hosts" with two entries renders them under the names "hosts_0"
        // and "hosts_1", so attribute pieces read like "hosts_0.port=...".
        typeConverter.setName(String.format("%s_%s", getName(), index));
        typeConverter.setValue(entry);

        final String converted = typeConverter.convert();
        if(isLast) {
            return converted;
        }
        
        return converted + ", ";
    }
}
