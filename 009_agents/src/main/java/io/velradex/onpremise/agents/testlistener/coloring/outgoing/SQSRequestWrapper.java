/*
 * Adds a header to an AWS SQS send-message request, held as Object, by storing it as a String
 * message attribute through reflection. setHeader reads the request's attribute map, builds a
 * MessageAttributeValue with data type "String" and the given value, and puts it under the header
 * name. The attribute class is found first through PreMain. If that fails, the class loader of the
 * attribute map is used. getUrl reports the request's queue URL. Both methods catch their
 * failures, log or record them with ErrorsManager, and do not throw.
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
        // A null value or request produces no attribute and no error.
        if (value == null || sendMessageRequestObject == null) {
            return;
        }
        try {
            // Assumes the returned attribute map is non-null; a null result throws
            // NullPointerException, which the catch records.
            Object allMessageAttributesMap = sendMessageRequestObject.getClass().getMethod("getMessageAttributes").invoke(sendMessageRequestObject);
            // Equals String.class; a null header throws here, and the catch handles it.
            Class stringClass = header.getClass();
            Class objectClass = Object.class;
            Class messageAttributeValueClass = PreMain.getClass("com.amazonaws.services.sqs.model.MessageAttributeValue");
            if (messageAttributeValueClass == null) {
                ClassLoader classLoader = allMessageAttributesMap.getClass().getClassLoader();
                // Fall back to the class loader of the attributes map.
                messageAttributeValueClass = getClassFromClassLoader("com.amazonaws.services.sqs.model.MessageAttributeValue", classLoader);
            }
            // If both lookups returned null, this throws NullPointerException, which is caught
            // below.
            Object attrValue = messageAttributeValueClass.newInstance();
            messageAttributeValueClass.getMethod("setDataType", stringClass).invoke(attrValue, "String");
            messageAttributeValueClass.getMethod("setStringValue", stringClass).invoke(attrValue, value);
            // Looked up with Object parameters because Map.put takes (Object, Object) after
            // erasure.
            Method m = allMessageAttributesMap.getClass().getMethod("put", objectClass, objectClass);
            m.invoke(allMessageAttributesMap, header, attrValue);
        }
        catch (Exception e) {
            LOG.error("Failed to set color on SQS message. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    /**
     * Returns null, after recording the error, when the class cannot be loaded. A null loader is
     * replaced by the system class loader.
     */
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

        return requestedClassFile;
    }

    @Override
    public String getUrl() {
        try {
            // Any failure, including a null request, is recorded and yields null.
            return (String) sendMessageRequestObject.getClass().getMethod("getQueueUrl").invoke(sendMessageRequestObject);
        } catch (Exception e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return null;
        }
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
