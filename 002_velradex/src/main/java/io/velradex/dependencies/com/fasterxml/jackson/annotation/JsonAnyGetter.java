package io.velradex.dependencies.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotations that can be used to define non-static, no-argument
 * method of a bean class (similar to how {@link JsonValue} can be used to
 * mark one method)
 * to be used to get a collection of "any properties" -- name/value
 * pairs concatenated to regular properties during serialization.
 *<p>
 * If using this annotation, it is strongly recommended that a matching
 * "any setter" also be defined using {@link JsonAnySetter} so
 * deserialization (which may otherwise fail) will work.
 <p>
 * Note: only one annotation may be used on a single class;
 * if multiple ones are found, an exception may be throw, or just
 * one of them used.
 *<p>
 * Basic usage looks like so:
 *<pre>
 *public class POJO
 *{
 *   @JsonAnyGetter
 *   public Map&lt;String,Object> any() {
 *        return someContainer;
 *   }
 *   //...
 *}
</pre>
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonAnyGetter {
    /**
     * Read by the bundled Jackson; false disables the annotation.
     */
    boolean enabled() default true;
}
