package io.velradex.dependencies.com.fasterxml.jackson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that can be used to define a non-static, single-argument method
 * as a "setter" method (something similar to "mutator" in Bean Pattern terms),
 * but in a way that is orthogonal to both visibility (public, protected, private)
 * and naming (set/with/permute... whatever).
 * If such a definition is found, it will be used as the property mutated via
 * method, instead of auto-detected setter method.
 * Explicitly marked methods can be "public", "protected" or "private" (basically
 * visibility does not matter).
 *<p>
 * Method annotated with marker will be used as the setter for the value
 * of logical property that is either referenced
 * by name {@link #value} or, if not specified, name that can be auto-detected
 * using various methods (such as earlier {@link JsonGetter} in class
 * definition or naming convention).
 *<p>
 * Only one annotation should be explicitly created for a single
 * property; it is illegal to provide more than one.
 */
@Target({ ElementType.ANNOTATION_TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotation
public @interface JsonSetter
{
    /**
     * Property name used for annotated setter method. 
     * Not used if annotation is used as meta-annotation for custom
     * annotations.
     */
    public String value() default "";

    /**
     * Read by the bundled Jackson: how a null value is handled (DEFAULT: as configured).
     */
    public Nulls nulls() default Nulls.DEFAULT;

    public Nulls contentNulls() default Nulls.DEFAULT;
}
