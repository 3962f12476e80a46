/*
 * Wraps a public, mutable list of ClassSignature objects that the constructor starts empty, so
 * Files is never null at creation.
 */
package io.velradex.javaBuildAgent.entity;

import io.velradex.onpremise.agents.commons.signatures.ClassSignature;

import java.util.ArrayList;

public class DirectorySignature {
    public ArrayList<ClassSignature> Files;

    public DirectorySignature()
    {
        Files = new ArrayList<ClassSignature>();
    }
}
