/*
 * Looks up the class's matcher once, in visit. Then, for each method, it asks that matcher for a
 * weaving visitor, which is placed in front of the next visitor in the chain. ASM always calls
 * visit before visitMethod, and visitMethod relies on the className and methodVisitorCreator
 * stored there.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.coloring;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.ColoredClasses;

/**
 * Weaves the methods of a colored class that its matcher picks; other methods are copied as they
 * are.
 */
public class ColoringClassVisitor extends ClassVisitor {

  private final ColoredClasses coloredClasses;
  private String className;
  private MatchMethodVisitorCreator methodVisitorCreator;

  public ColoringClassVisitor(ClassVisitor classVisitor, ColoredClasses coloredClasses) {
    super(Opcodes.ASM9, classVisitor);
    this.coloredClasses = coloredClasses;
  }

  @Override
  public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
    super.visit(version, access, name, signature, superName, interfaces);
    // ColoredClasses is keyed by dotted class names.
    this.className = name.replace('/', '.');
    // This is null when the class has no matcher; every method of such a class then passes through
    // unchanged.
    this.methodVisitorCreator = coloredClasses.get(className);
  }

  @Override
  public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
    // There is nothing to wrap when the next visitor returns null for the method.
    if (mv == null || methodVisitorCreator == null) {
      return mv;
    }
    MethodVisitor coloringVisitor = methodVisitorCreator.createMethodVisitor(access, name, descriptor, signature, exceptions, mv, className);
    // A matcher returns null for methods it does not weave, and the original visitor is used for
    // those.
    return coloringVisitor != null ? coloringVisitor : mv;
  }
}
