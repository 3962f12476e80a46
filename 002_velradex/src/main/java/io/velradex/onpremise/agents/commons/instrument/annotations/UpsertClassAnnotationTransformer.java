/*
 * Rewrites class bytes with ASM so that a class-level annotation holds one more element in a named
 * array attribute. transform feeds the class through UpsertAnnotationClassVisitor, which wraps the
 * matching annotation in ModifyingAnnotationVisitor, which in turn wraps the named array in
 * ModifyingArrayVisitor. That last visitor runs the ArrayValueInsertion callback just before the
 * array ends. When the annotation or the array attribute is absent, the visitors create it holding
 * only the new element, and the reader and writer flags can be changed through the setters before
 * transform is called.
 */
package io.velradex.onpremise.agents.commons.instrument.annotations;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.objectweb.asm.AnnotationVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;

public class UpsertClassAnnotationTransformer {
  static Logger LOG = LogFactory.getLogger(UpsertClassAnnotationTransformer.class);

  /**
   * Callback that writes the new element into the array visitor, for example as a string or an ASM
   * Type value.
   */
  interface ArrayValueInsertion {
    void insert(ModifyingArrayVisitor visitor);
  }

  private final String annotationDescriptor;
  private final String arrayFieldName;
  private final ArrayValueInsertion arrayValueInsertion;
  private int classWriterFlag;
  private int classReaderFlag;

  UpsertClassAnnotationTransformer(String annotationDescriptor, String arrayFieldName, ArrayValueInsertion arrayValueInsertion) {
    this.annotationDescriptor = annotationDescriptor;
    this.arrayFieldName = arrayFieldName;
    this.arrayValueInsertion = arrayValueInsertion;
    // The writer recomputes frames, so the reader skips the existing stack map frames.
    this.classWriterFlag = ClassWriter.COMPUTE_FRAMES;
    this.classReaderFlag = ClassReader.SKIP_FRAMES;
  }

  public int getClassWriterFlag() {
    return classWriterFlag;
  }

  public void setClassWriterFlag(int classWriterFlag) {
    this.classWriterFlag = classWriterFlag;
  }

  public int getClassReaderFlag() {
    return classReaderFlag;
  }

  public void setClassReaderFlag(int classReaderFlag) {
    this.classReaderFlag = classReaderFlag;
  }

  public byte[] transform(byte[] originalClass) {

    // With COMPUTE_FRAMES the writer needs common superclasses, which ASM resolves by loading
    // classes, so a type that cannot be found is logged and rethrown and the transform fails.
    final ClassWriter cw = new ClassWriter(classWriterFlag) {
      @Override
      protected String getCommonSuperClass(final String type1, final String type2) {

        try {
          return super.getCommonSuperClass(type1, type2);
        }
        catch(TypeNotPresentException tnpe) {
          LOG.warn("TypeNotPresentException in getCommonSuperClass: type1={} type2={}",
                  type1, type2);
          throw tnpe;
        }
      }
    };

    ClassReader cr = new ClassReader(originalClass);
    ClassVisitor cv = new UpsertAnnotationClassVisitor(cw, annotationDescriptor, arrayFieldName, arrayValueInsertion);

    cr.accept(cv, classReaderFlag);
    return cw.toByteArray();
  }

  static class UpsertAnnotationClassVisitor extends ClassAnnotationsTransformVisitor {

    private final String annotationDescriptor;
    private final String arrayFieldName;
    private final ArrayValueInsertion valueInsertion;
    /**
     * Set once the target annotation has been seen, so transformAnnotations adds the annotation
     * only when the class lacks it.
     */
    private boolean updated = false;

    protected UpsertAnnotationClassVisitor(ClassVisitor cv, String annotationDescriptor,
                                           String arrayFieldName, ArrayValueInsertion valueInsertion) {
      super(cv);
      this.annotationDescriptor = annotationDescriptor;
      this.arrayFieldName = arrayFieldName;
      this.valueInsertion = valueInsertion;
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {

      if (descriptor.equals(annotationDescriptor)) {
        updated = true;
        return new ModifyingAnnotationVisitor(arrayFieldName, valueInsertion, cv.visitAnnotation(descriptor, visible));
      }

      return cv.visitAnnotation(descriptor, visible);
    }

    @Override
    protected void transformAnnotations() {
      if (!updated) {
        // Calling this class's own visitAnnotation marks the annotation as seen and wraps it in
        // ModifyingAnnotationVisitor, so visiting and ending the empty array here still triggers
        // the insertion and yields an array with just the new element.
        AnnotationVisitor annotationVisitor = visitAnnotation(annotationDescriptor, true);
        AnnotationVisitor arrayVisitor = annotationVisitor.visitArray(arrayFieldName);
        arrayVisitor.visitEnd();
        annotationVisitor.visitEnd();
        LOG.debug("Value '{}' was added into annotation field '{}'", annotationDescriptor, arrayFieldName);
      }
    }
  }

  static class ModifyingAnnotationVisitor extends AnnotationVisitor {

    private final String arrayFieldName;
    private final ArrayValueInsertion insertion;
    private boolean targetArrayVisited = false;

    public ModifyingAnnotationVisitor(String arrayFieldName, ArrayValueInsertion insertion, AnnotationVisitor av) {
      super(Opcodes.ASM9, av);
      this.arrayFieldName = arrayFieldName;
      this.insertion = insertion;
    }

    @Override
    public AnnotationVisitor visitArray(String name) {
      if (arrayFieldName.equals(name)) {
        targetArrayVisited = true;
        return new ModifyingArrayVisitor(insertion, av.visitArray(name));
      }

      return av.visitArray(name);
    }

    @Override
    public void visitEnd() {
      // An annotation without the target attribute gets one through this class's own visitArray,
      // whose ModifyingArrayVisitor inserts the element when it ends.
      if (!targetArrayVisited) {
        AnnotationVisitor annotationVisitor = visitArray(arrayFieldName);
        annotationVisitor.visitEnd();
      }

      av.visitEnd();
    }
  }

  static class ModifyingArrayVisitor extends AnnotationVisitor {
    private final ArrayValueInsertion arrayValueInsertion;

    public ModifyingArrayVisitor(ArrayValueInsertion arrayValueInsertion, AnnotationVisitor annotationVisitor) {
      super(Opcodes.ASM9, annotationVisitor);
      this.arrayValueInsertion = arrayValueInsertion;
      this.av = annotationVisitor;
    }

    @Override
    public void visitEnd() {
      // Insertion happens after all existing elements have passed through, so the new element goes
      // last. Existing values are not checked, so a value that is already present is added again.
      arrayValueInsertion.insert(this);
      av.visitEnd();
    }
  }
}
