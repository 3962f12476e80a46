/*
 * Turns one named configuration value into a "name=value" line: a subclass of PropertyConverter
 * holds the name and value, implements convert, and falls back to the shared helpers for null or
 * empty values. Plain values use their toString form, and the value of a property named "token"
 * goes through TokenTruncated before formatting, while lists print in List.toString form.
 */
package io.velradex.onpremise.agents.infra.configuration.stringable;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.UtilityClass;

/**
 * Converters that render one configuration property as "name=value" text.
 */
@UtilityClass
public class PropConverters {

    private static final String NAME_VALUE_FMT = "%s=%s";
    private static final String TOKEN = "token";

    /**
     * Lombok gives name and value getters and setters, so the no-argument constructor plus setters
     * can stand in for the two-argument one.
     */
    @Getter
    @Setter
    public abstract static class PropertyConverter<T> {
        private String name;
        private T value;

        public PropertyConverter() {
        }

        public PropertyConverter(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public abstract String convert();

        /**
         * A null value prints as the word null, as in "proxy=null"; the name is not checked, so a
         * null name gives "null=null".
         */
        protected String convertNullPropValue() {
            return String.format(NAME_VALUE_FMT, name, "null");
        }

        /**
         * Only the list converter uses this, so an empty list gives "name=[]".
         */
        protected String convertEmptyPropValue() {
            return String.format(NAME_VALUE_FMT, name, "[]");
        }
    }

    /**
     * Renders the value's string form; a "token" value is truncated (or masked) first.
     */
    public static class SimplePropertyConverter extends PropertyConverter<Object> {

        public SimplePropertyConverter(String name, Object value) {
            super(name, value);
        }

        @Override
        public String convert() {
            if (getValue() == null) {
                return convertNullPropValue();
            }
            String text = getValue().toString();
            // Only the property name decides this, ignoring case: "Token" and "TOKEN" match,
            // "authToken" does not.
            if (TOKEN.equalsIgnoreCase(getName())) {
                text = TokenTruncated.truncateOrMask(text);
            }
            return String.format(NAME_VALUE_FMT, getName(), text);
        }
    }

    public static class SimpleListPropertyConverter<V> extends PropertyConverter<List<V>> {

        public SimpleListPropertyConverter(String name, List<V> value) {
            super(name, value);
        }

        @Override
        public String convert() {
            if (getValue() == null) {
                return convertNullPropValue();
            }
            if (getValue().isEmpty()) {
                return convertEmptyPropValue();
            }
            // A non-empty list prints through List.toString, so the values "a" and "b" give
            // "hosts=[a, b]".
            return String.format(NAME_VALUE_FMT, getName(), getValue());
        }
    }
}
