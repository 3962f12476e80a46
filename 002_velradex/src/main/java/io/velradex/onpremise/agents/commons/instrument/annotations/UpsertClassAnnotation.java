package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Factories that check the annotation shape through reflection before building a bytecode
 * transformer that appends one value to an array member of a class annotation.
 */
public class UpsertClassAnnotation {

  static Logger LOG = LogFactory.getLogger(UpsertClassAnnotation.class);

  /**
   * creates a transformer that can be applied to the class - to add the given object to an array
   * field of the annotation.
   * @param annotation - annotation to modify
   * @param arrayFieldName - array field within the annotation that will be modified
   * @param newElement - value to add to the array field
   * @return transformer to apply to the class
   */
  public static UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(Class<? extends Annotation> annotation,
                                                                            String arrayFieldName, Class<?> newElement) {
    UpsertClassAnnotationTransformer.ArrayValueInsertion insertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
      @Override
      public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
        // A null name is used because elements inside an annotation array are unnamed; the class
        // is written as its ASM Type.
        visitor.visit(null, Type.getType(newElement));
      }
    };

    return verifyAndCreate(annotation, arrayFieldName, newElement, insertion);
  }

  /**
   * creates a transformer that can be applied to the class - to add the given string to an array
   * field of the annotation.
   * @param annotation - annotation to modify
   * @param arrayFieldName - array field within the annotation that will be modified
   * @param newElement - value to add to the array field
   * @return transformer to apply to the class
   */
  public static UpsertClassAnnotationTransformer createTransformerForAddingStringToArray(Class<? extends Annotation> annotation,
                                                                            String arrayFieldName, String newElement) {
    UpsertClassAnnotationTransformer.ArrayValueInsertion insertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
      @Override
      public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
        visitor.visit(null, newElement);
      }
    };

    return verifyAndCreate(annotation, arrayFieldName, newElement, insertion);
  }

  /**
   * creates a transformer that can be applied to the class - to add the given object to an array
   * field of the annotation.
   * @param className - class whose annotation will be modified
   * @param annotationDescriptor - annotation to modify
   * @param arrayFieldName - array field within the annotation that will be modified
   * @param newElementTypeDescriptor - value to add to the array field
   * @return transformer to apply to the class
   */
  public static UpsertClassAnnotationTransformer createTransformerForAddingObjectToArray(String className,
                                                                            String annotationDescriptor,
                                                                            String arrayFieldName,
                                                                            String newElementTypeDescriptor) {
    LOG.info("Upserting annotation '{}' at class '{}': adding '{}' to '{}'",
            Type.getType(annotationDescriptor), className,
            Type.getType(newElementTypeDescriptor), arrayFieldName);

    UpsertClassAnnotationTransformer.ArrayValueInsertion insertion = new UpsertClassAnnotationTransformer.ArrayValueInsertion() {
      @Override
      public void insert(UpsertClassAnnotationTransformer.ModifyingArrayVisitor visitor) {
        visitor.visit(null, Type.getType(newElementTypeDescriptor));
      }
    };

    return new UpsertClassAnnotationTransformer(annotationDescriptor, arrayFieldName, insertion);
  }

  private static UpsertClassAnnotationTransformer verifyAndCreate(Class<? extends Annotation> annotation,
                                                         String arrayFieldName, Object newElement,
                                                         UpsertClassAnnotationTransformer.ArrayValueInsertion modification) {

    LOG.debug("Upserting annotation '{}': adding element '{}' to field:'{}'",
            annotation.getName(), newElement.getClass().getName(), arrayFieldName);

    // Checks run before the transformer is built, so a mismatch fails here instead of during class
    // transformation.
    verifyFieldAndType(annotation, arrayFieldName, newElement);

    return new UpsertClassAnnotationTransformer(Type.getDescriptor(annotation), arrayFieldName, modification);
  }

  private static void verifyFieldAndType(Class<? extends Annotation> annotation,
                                         String arrayFieldName, Object newElement) {

    Method method;
    try {
      method = annotation.getMethod(arrayFieldName);
      Class<?> returnType = method.getReturnType();
      // reportError always throws, so the component type check below runs only when the member is
      // an array.
      if (!returnType.isArray()) {
        reportError(String.format("verification failed: '%s.%s' is not an array",
                annotation.getName(), arrayFieldName), null);
      }

      Class<?> componentType = returnType.getComponentType();
      // Note the direction: this passes when the element's class is the component type or a
      // supertype of it. For a Class value it checks Class against Class; for a String value,
      // String against String.
      if (!newElement.getClass().isAssignableFrom(componentType)) {
        reportError(String.format("verification failed: '%s.%s' is %s[], not %s[]",
                annotation.getName(), arrayFieldName,
                componentType.getSimpleName(), newElement.getClass().getSimpleName()), null);
      }

    }
    catch (NoSuchMethodException e) {
      reportError(String.format("annotation interface '%s' doesn't have method '%s'",
              annotation.getName(), arrayFieldName), e);
    }
  }

  /**
   * Notifies the agent lifecycle before throwing IllegalArgumentException, so callers receive the
   * exception and the error is recorded as well.
   */
  private static void reportError(String error, Exception e) {
    String errorMsg = String.format("Failed to upsert annotation - %s", error);
    AgentLifeCycle.notifyErrorMsg(errorMsg);
    throw new IllegalArgumentException(errorMsg, e);
  }

}
