/*
 * Gathers the values of a class's kotlin.Metadata annotation into this annotation node and turns
 * them into the Kotlin declarations they describe. The annotation's visit calls fill the inherited
 * values list. Only after that can getKotlinMetadata rebuild the metadata from its keys, read it
 * with kotlinx-metadata and pick functions, properties and constructors by metadata kind. Reading
 * failures are logged with the class name and give null.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import io.velradex.dependencies.kotlinx.metadata.KmConstructor;
import io.velradex.dependencies.kotlinx.metadata.KmFunction;
import io.velradex.dependencies.kotlinx.metadata.KmLambda;
import io.velradex.dependencies.kotlinx.metadata.KmProperty;
import io.velradex.dependencies.kotlinx.metadata.jvm.JvmMetadataUtil;
import io.velradex.dependencies.kotlinx.metadata.jvm.KotlinClassMetadata;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Visits the kotlin.Metadata annotation of a class and reads the declarations it describes
 * (functions, properties, constructors) with kotlinx-metadata.
 */
public class KotlinMetadataExtractor extends AnnotationNode {
    private static final Logger LOG = LogFactory.getLogger(KotlinMetadataExtractor.class);
    public static final String KOTLIN_METADATA_DESC = "Lkotlin/Metadata;";

    private final String className;

    public KotlinMetadataExtractor(String className) {
        // The descriptor ties this node to the kotlin.Metadata annotation; className serves only
        // the failure log.
        super(Opcodes.ASM9, KOTLIN_METADATA_DESC);
        this.className = className;
    }

    /**
     * To be called after the annotation was visited.
     *
     * @return the class's metadata, or null when it cannot be read
     */
    public KotlinMetadata getKotlinMetadata() {
        try {
            // Absent keys are passed on as null, not as defaults; a value of an unexpected type
            // fails its cast and ends in the catch below.
            KotlinClassMetadata metadata = KotlinClassMetadata.readLenient(JvmMetadataUtil.Metadata(
                    (Integer) value("k"), toIntArray(value("mv")), toStringArray(value("d1")), toStringArray(value("d2")),
                    (String) value("xs"), (String) value("pn"), (Integer) value("xi")));
            return KotlinMetadata.of(metadata);
        } catch (Throwable e) {
            // Catching Throwable turns errors from the metadata library, not only exceptions, into
            // a log line and a null result.
            LOG.error("Failed to read kotlin.Metadata of class '{}'", className, e);
            return null;
        }
    }

    /**
     * ASM keeps annotation values as alternating name and value entries, so the walk steps by two
     * and the i + 1 bound ignores an unpaired trailing name; the result is null when nothing was
     * visited or the name is absent.
     */
    private Object value(String name) {
        if (values != null) {
            for (int i = 0; i + 1 < values.size(); i += 2) {
                if (name.equals(values.get(i))) {
                    return values.get(i + 1);
                }
            }
        }
        return null;
    }

    private static int[] toIntArray(Object value) {
        if (value == null) {
            return null;
        }
        // ASM hands array-valued elements over as lists, here of boxed Integers that are unboxed
        // one by one.
        List<?> list = (List<?>) value;
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Integer) list.get(i);
        }
        return result;
    }

    private static String[] toStringArray(Object value) {
        if (value == null) {
            return null;
        }
        // The String[] argument fixes the element type; a non-String element throws
        // ArrayStoreException, which the caller catches.
        return ((List<?>) value).toArray(new String[0]);
    }

    @Getter
    @AllArgsConstructor
    public static class KotlinMetadata {
        private final List<KmFunction> functions;
        private final List<KmProperty> properties;
        private final List<KmConstructor> constructors;
        /**
         * Lambdas and other classes the Kotlin compiler generates (metadata kind 3).
         */
        private final boolean kotlinSyntheticClass;

        /**
         * Classes give all three lists; file facades and multi-file class parts give package-level
         * functions and properties and no constructors.
         */
        static KotlinMetadata of(KotlinClassMetadata metadata) {
            if (metadata instanceof KotlinClassMetadata.Class) {
                KotlinClassMetadata.Class classMetadata = (KotlinClassMetadata.Class) metadata;
                return new KotlinMetadata(classMetadata.getKmClass().getFunctions(), classMetadata.getKmClass().getProperties(),
                        classMetadata.getKmClass().getConstructors(), false);
            }
            if (metadata instanceof KotlinClassMetadata.FileFacade) {
                KotlinClassMetadata.FileFacade facade = (KotlinClassMetadata.FileFacade) metadata;
                return new KotlinMetadata(facade.getKmPackage().getFunctions(), facade.getKmPackage().getProperties(),
                        Collections.emptyList(), false);
            }
            if (metadata instanceof KotlinClassMetadata.MultiFileClassPart) {
                KotlinClassMetadata.MultiFileClassPart part = (KotlinClassMetadata.MultiFileClassPart) metadata;
                return new KotlinMetadata(part.getKmPackage().getFunctions(), part.getKmPackage().getProperties(),
                        Collections.emptyList(), false);
            }
            // A synthetic class such as a lambda contributes its single lambda function when
            // present, and it is the only kind flagged synthetic.
            if (metadata instanceof KotlinClassMetadata.SyntheticClass) {
                KmLambda lambda = ((KotlinClassMetadata.SyntheticClass) metadata).getKmLambda();
                List<KmFunction> functions = lambda != null ? Collections.singletonList(lambda.getFunction()) : Collections.emptyList();
                return new KotlinMetadata(functions, Collections.emptyList(), Collections.emptyList(), true);
            }
            // Every other metadata kind yields three empty lists.
            return new KotlinMetadata(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false);
        }
    }
}
