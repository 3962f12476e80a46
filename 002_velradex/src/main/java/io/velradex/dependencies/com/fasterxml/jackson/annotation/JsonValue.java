package io.velradex.dependencies.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotations that can be used to define a non-static, no-arguments
 * method of a bean class (similar to how {@link JsonAnyGetter}
 * is used to mark other methods)
 * to be used to access value of the instance itself
 * that is to be serialized using default (property-based) serializer.
 * Simple examples would be:
 *<pre>
 *public class POJO
 *{
 *   private int cnt;
 *
 *   @JsonValue public int getCount() { return cnt; }
 *   //...
 *}
</pre>
 *<p>
 * In this case value returned will be used as serialized form of POJO;
 * in most cases serialized as JSON Number (but could also as JSON String).
 * Another example would be serializing POJO that contains
 * a week-day code (0-6), but we want to use intuitive names as values
 * ("SUN", "MON", ...). We could write something like:
 *<pre>
 *public class POJO
 *{
 *   // Note: implies that a matching enum will exist:
 *   public enum Day { SUN, MON, TUE, WED, THU, FRI, SAT; }
 *
 *   private int cnt;
 *
 *   public Day getSomeDay() { return Day.values()[cnt % 7]; }
 *
 *   @JsonValue
 *   public String daysName() { return getSomeDay().name(); }
 *}
</pre>
 */
@Target({ElementType.ANNOTATION_TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonValue {

    /**
     * Optional flag to indicate whether annotation is enabled or disabled: if
     * true, annotation is enabled ("on"), if false it is not: this can be used
     * to selectively enable or disable annotation, usually via mix-in annotations.
     */
    boolean value() default true;
}
