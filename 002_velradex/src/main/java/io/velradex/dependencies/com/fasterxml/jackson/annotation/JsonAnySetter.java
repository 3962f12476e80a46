package io.velradex.dependencies.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker for a two-argument method (first argument name of property, second
 * value to set) to be used to add any properties during from
 * JSON object.
 *<p>
 * If using this annotation, it is strongly recommended that a matching
 * "any getter" also be defined using {@link JsonAnyGetter}.
 <p>
 * Note: only one annotation may be used on a single class;
 * if multiple ones are found, an exception may be throw, or just
 * one of them used.
 *<p>
 * Basic usage looks like so:
 *<pre>
 *public class POJO
 *{
 *   @JsonAnySetter
 *   public void set(String fieldName, Object value) {
 *        map.put(fieldName, value);
 *   }
 *   //...
 *}
</pre>
 */
@Target({ ElementType.ANNOTATION_TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonAnySetter {
    /**
     * Read by the bundled Jackson; false disables the annotation.
     */
    boolean enabled() default true;
}
