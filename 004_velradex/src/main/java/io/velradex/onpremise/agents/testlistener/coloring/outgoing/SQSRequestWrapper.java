/*
 * Adapts an SQS send-message request object to IOutgoingRequest, writing each header as a string
 * message attribute and reporting the queue URL as the request URL. Everything goes through
 * reflection on runtime classes with no cached handles, so each call repeats its method lookups.
 * Errors never reach the caller: they are logged or recorded in ErrorsManager, after which
 * setHeader leaves the message unchanged and getUrl returns null.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;

public class SQSRequestWrapper implements IOutgoingRequest {
    private static Logger LOG = LogFactory.getLogger(SQSRequestWrapper.class);

    private Object sendMessageRequestObject;

    public SQSRequestWrapper(Object sendMessageRequestObject) {
        this.sendMessageRequestObject = sendMessageRequestObject;
    }

    @Override
    public void setHeader(String header, String value) {
        // A null value is skipped because the attribute needs a string value; with a null request
        // there is nothing to write into.
        if (value == null) { return; }
        if (sendMessageRequestObject == null) { return; }

        try {
            Object messageAttributes =
                    sendMessageRequestObject.getClass().getMethod("getMessageAttributes").invoke(sendMessageRequestObject);
            Object attrValue;
            // header is declared String, a final class, so this is String.class; a null header
            // throws here and is caught below.
            Class stringClass = header.getClass();
            Class objectClass = Object.class;
            Class messageAttributeValueClass = PreMain.getClass("io.velradex.dependencies.com.amazonaws.services.sqs.model.MessageAttributeValue");
            if (messageAttributeValueClass == null) {
                // Falls back to the loader of the attribute map; a map from the bootstrap loader,
                // such as java.util.HashMap, reports null here, and getClassFromClassLoader then
                // uses the system class loader.
                ClassLoader classLoader = messageAttributes.getClass().getClassLoader();
                messageAttributeValueClass = getClassFromClassLoader("io.velradex.dependencies.com.amazonaws.services.sqs.model.MessageAttributeValue", classLoader);
            }

            // If neither lookup found the class, this dereferences null and the exception is
            // caught, so no attribute is added.
            attrValue = messageAttributeValueClass.newInstance();
            messageAttributeValueClass.getMethod("setDataType", stringClass).invoke(attrValue, "String");
            messageAttributeValueClass.getMethod("setStringValue", stringClass).invoke(attrValue, value);

            // Looked up with Object parameters because a generic Map's put takes Object after
            // erasure; an attribute already under the same name is replaced.
            Method m = messageAttributes.getClass().getMethod("put", objectClass, objectClass);
            m.invoke(messageAttributes, header, attrValue);
        }
        catch (Exception e) {
            LOG.error("Failed to set color on SQS message. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    private Class getClassFromClassLoader(String className, ClassLoader classLoader) {
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        Class requestedClassFile = null;
        try {
            requestedClassFile = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            LOG.error("Failed getting the class from class loader. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        // Null when the class cannot be loaded, after the error is logged and recorded.
        return requestedClassFile;
    }

    @Override
    public String getUrl() {
        try {
            // Any failure, including a null request, is recorded and gives null instead of an
            // exception.
            return (String) sendMessageRequestObject.getClass().getMethod("getQueueUrl").invoke(sendMessageRequestObject);
        } catch (Exception e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return null;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    @Override
    public String getName() {
        return "SQSRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return sendMessageRequestObject != null;
    }
}
