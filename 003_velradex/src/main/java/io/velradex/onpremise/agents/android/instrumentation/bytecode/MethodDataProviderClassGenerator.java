/*
 * Writes class files that carry a table of method ids. The id list from a MethodIdIndex is split
 * by MethodDataChunks, each chunk becomes a static method returning its rows as a String[][]
 * literal, and consecutive chunks with the same class index are packed into one Chunk class. The
 * chunk classes are written first, and then a MethodDataProvider subclass of
 * MethodDataProviderBase is written, whose get() asks the inherited join to rebuild the whole
 * table from them.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import io.velradex.bytecode.generate.ClassGenerator;
import io.velradex.bytecode.instructions.CallMethodOnThis;
import io.velradex.bytecode.instructions.CreateArray;
import io.velradex.bytecode.instructions.Returns;
import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.android.instrumentation.FileSystemUtils;
import io.velradex.onpremise.agents.android.instrumentation.MethodIdIndex;
import io.velradex.onpremise.agents.android.spi.MethodDataProviderBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class MethodDataProviderClassGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodDataProviderClassGenerator.class);

    public static final String METHOD_DATA_PROVIDER_CLASS_NAME = "io.velradex.onpremise.agent.android.MethodDataProvider";
    public static final String METHOD_DATA_PROVIDER_TARGET_FILE_PATH = FileSystemUtils.normalizePath("io/velradex/onpremise/agent/android/MethodDataProvider.class");
    /**
     * Takes the chunk class number, and the file path template below takes the same number, so
     * each class name matches its file location.
     */
    public static final String METHOD_DATA_CHUNK_CLASS_NAME_TMP = FileSystemUtils.normalizePath("io.velradex.onpremise.agent.android.Chunk%d");
    public static final String METHOD_DATA_CHUNK_TARGET_FILE_PATH_TMP = FileSystemUtils.normalizePath("io/velradex/onpremise/agent/android/Chunk%d.class");
    public static final String CHUNK_CLASS_PREFIX = FileSystemUtils.normalizePath("io/velradex/onpremise/agent/android/Chunk");
    static final String METHOD_DATA_PROVIDER_GET_METHOD_NAME = "get";

    /**
     * Both constants go to MethodDataChunks for splitting and are also baked into get() as
     * arguments to join, so the split and the reassembly always use the same layout.
     */
    private static final int ELEMENTS_PER_METHOD = 1500;
    private static final int METHODS_PER_CHUNK_CLASS = 10;

    /**
     * Extending MethodDataProviderBase lets the generated get() call the protected join inherited
     * from it.
     */
    private static final ClassCharacteristic METHOD_DATA_PROVIDER_CHARACTERISTIC = ClassCharacteristic.builder()
            .accessFlag(Opcodes.ACC_PUBLIC)
            .name(METHOD_DATA_PROVIDER_CLASS_NAME)
            .superName(MethodDataProviderBase.class.getName())
            .build();

    private final ClassGenerator classGenerator;

    public MethodDataProviderClassGenerator() {
        this.classGenerator = new ClassGenerator();
    }

    /**
     * Chunk classes must be generated before the provider, because get() embeds their count. When
     * MethodDataChunks reports empty, no chunk class is written and join receives 0 as the class
     * count.
     */
    public void generate(File targetDir, MethodIdIndex indexToMethodId) throws IOException {
        LOGGER.debug("generating method data provider class, target dir =  {}", targetDir.getAbsolutePath());
        LOGGER.debug("using indexToMethodId map = {}", indexToMethodId);

        List<String[]> methodIds = indexToMethodId.convertToList();
        MethodDataChunks methodDataChunks = new MethodDataChunks(methodIds, ELEMENTS_PER_METHOD, METHODS_PER_CHUNK_CLASS);
        int chunkClassesCount = generateChunkClasses(targetDir, methodDataChunks);

        LOGGER.debug("Generated {} method mapping Chunk class(es)", chunkClassesCount);

        byte[] bytecode = classGenerator.generate(
                METHOD_DATA_PROVIDER_CHARACTERISTIC,
                createGetMethod(methodIds.size(), chunkClassesCount));

        // The package path is appended to the target directory, and commons-io copyToFile creates
        // any missing parent directories.
        File destination = Paths.get(targetDir.getAbsolutePath(), METHOD_DATA_PROVIDER_TARGET_FILE_PATH).toFile();

        LOGGER.debug("generated method data provider class bytecode {}", destination);

        FileUtils.copyToFile(new ByteArrayInputStream(bytecode), destination);

        LOGGER.debug("saved method data provider class {}", destination);
    }

    /**
     * Walks the chunks in order and builds one static method per chunk, writing a class whenever
     * the class index changes. It returns currentClass + 1, which is the class count when indices
     * run 0, 1, 2 and so on. For example, class indices 0, 0, 1 give Chunk0 with two methods and
     * Chunk1 with one, and the method returns 2.
     */
    private int generateChunkClasses(File targetDir, MethodDataChunks methodDataChunks) throws IOException {
        if (methodDataChunks.isEmpty()) {
            return 0;
        }

        int currentClass = 0;

        List<SpecificMethod> auxiliaryMethods = new ArrayList<>();

        for (MethodDataChunk chunk : methodDataChunks) {
            if (currentClass != chunk.getCurrentClassIdx()) {
                generateChunkClass(currentClass, auxiliaryMethods, targetDir);
                // Clearing is safe here because generateChunkClass has already copied the list
                // into an array.
                auxiliaryMethods.clear();

                currentClass = chunk.getCurrentClassIdx();
            }
            auxiliaryMethods.add(createAuxiliaryMethod(chunk.getCurrentMethodIdx(), chunk.getElements()));
        }

        // The final batch is never written inside the loop, because no later index change triggers
        // it.
        generateChunkClass(currentClass, auxiliaryMethods, targetDir);

        return currentClass + 1;
    }

    private void generateChunkClass(int classNumber, List<SpecificMethod> auxiliaryMethods, File targetDir) throws IOException {
        ClassCharacteristic chunkClass = ClassCharacteristic.builder()
                .accessFlag(Opcodes.ACC_PUBLIC)
                .name(String.format(METHOD_DATA_CHUNK_CLASS_NAME_TMP, classNumber))
                .build();

        byte[] bytecode = classGenerator.generate(chunkClass, auxiliaryMethods.toArray(new SpecificMethod[0]));

        String relativeChunkFilePath = String.format(METHOD_DATA_CHUNK_TARGET_FILE_PATH_TMP, classNumber);
        File destination = Paths.get(targetDir.getAbsolutePath(), relativeChunkFilePath).toFile();

        FileUtils.copyToFile(new ByteArrayInputStream(bytecode), destination);

        LOGGER.debug("Generated Chunk{} class in {}", classNumber, targetDir.getAbsolutePath());
    }

    /**
     * get() is one call on this to join(resultSize, ELEMENTS_PER_METHOD, METHODS_PER_CHUNK_CLASS,
     * classCount), and it returns that String[][] unchanged.
     */
    private SpecificMethod createGetMethod(int resultSize, int classCount) {
        SpecificMethod joinMethod = SpecificMethod.builder()
                .accessFlag(Opcodes.ACC_PROTECTED)
                .ownerClassName(MethodDataProviderBase.class.getName())
                .name("join")
                .argTypes(Arrays.asList(new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}))
                .returnType(String[][].class)
                .build();

        return SpecificMethod.builder()
                .accessFlag(Opcodes.ACC_PUBLIC)
                .name(METHOD_DATA_PROVIDER_GET_METHOD_NAME)
                .returnType(String[][].class)
                .instruction(new CallMethodOnThis(joinMethod, resultSize, ELEMENTS_PER_METHOD, METHODS_PER_CHUNK_CLASS, classCount))
                .instruction(Returns.returnFromStack())
                .build();
    }

    /**
     * The method is named "get" plus the chunk's method index and rebuilds its rows from an array
     * literal each time it is called.
     */
    private SpecificMethod createAuxiliaryMethod(int methodIndex, List<String[]> returnValue) {
        return SpecificMethod.builder()
                .accessFlag(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC)
                .name(METHOD_DATA_PROVIDER_GET_METHOD_NAME + methodIndex)
                .returnType(String[][].class)
                .instruction(CreateArray.pushArrayOfArraysOnStack(returnValue.toArray(new String[0][])))
                .instruction(Returns.returnFromStack())
                .build();
    }
}
