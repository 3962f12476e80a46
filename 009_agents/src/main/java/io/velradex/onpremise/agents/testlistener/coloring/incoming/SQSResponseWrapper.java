/*
 * Collects message attributes from an SQS receive result into one header map, reaching
 * getMessages, each message's getMessageAttributes and their entries only by reflection. Only
 * attributes whose data type is exactly String are kept, keyed by attribute name. When several
 * messages carry the same name, the later message's value overwrites the earlier one. A reflective
 * failure is logged and recorded as the last error, and the entries gathered up to that point are
 * returned.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IIncomingRequest;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQSResponseWrapper implements IIncomingRequest {
	private static Logger LOG = LogFactory.getLogger(SQSResponseWrapper.class);

	private Object receiveMessageResultObject = null;

	public SQSResponseWrapper(Object receiveMessageResultObject)
	{
		this.receiveMessageResultObject = receiveMessageResultObject;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> sqsHeaders = new HashMap<String, String>();
		
		try
		{
			if(receiveMessageResultObject!=null)
			{
				// collects the String-typed message attributes of all received messages via reflection
		  		Object messagesList = receiveMessageResultObject.getClass().getMethod("getMessages").invoke(receiveMessageResultObject);
				if (messagesList != null) {
					// toArray, also called by reflection, gives an array to index whatever list
					// type the result holds.
					Object[] messagesListArray = (Object[]) messagesList.getClass().getMethod("toArray").invoke(messagesList);
					for(int i=0; i<messagesListArray.length; i++)
					{
						Object message = messagesListArray[i];

					  Object getMessageAttributesObject = message.getClass().getMethod("getMessageAttributes").invoke(message);
					  			  
					  Method entrySetMethod = getMessageAttributesObject.getClass().getMethod("entrySet");
					  // setAccessible lets invoke succeed when the runtime class of the map, set
					  // or entry is not public, even though the interface method it implements is.
					  entrySetMethod.setAccessible(true);
					  Object entrySetObject = entrySetMethod.invoke(getMessageAttributesObject);

					  Method iteratorMethod = entrySetObject.getClass().getMethod("iterator");
					  iteratorMethod.setAccessible(true);
					  Iterator it = (Iterator) iteratorMethod.invoke(entrySetObject);  

					  while (it.hasNext()) {
						  Object pair = it.next();	

						  Method getValueMethod = pair.getClass().getMethod("getValue");
						  getValueMethod.setAccessible(true);
						  Object value = getValueMethod.invoke(pair);

						 // Because the type check is an exact match, null values, Number and
						 // Binary attributes, and custom String subtypes are skipped.
						 if(value!=null){

							 String dataType = (String) value.getClass().getMethod("getDataType").invoke(value);

							 if("String".equals(dataType)){								 
								 
								 Method getKeyMethod = pair.getClass().getMethod("getKey");
								 getKeyMethod.setAccessible(true);
								 String pairKey = (String) getKeyMethod.invoke(pair);
								 
								 String stringValue = (String) value.getClass().getMethod("getStringValue").invoke(value);
								 
								 sqsHeaders.put(pairKey, stringValue);
							 }
						 }
					    }
					}
				}
			}
		}
		catch(Exception e)
		{
			LOG.error("Failed to read color from SQS message. Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}

		// Empty when the result object is null or holds no messages.
		return sqsHeaders;
	}

	@Override
	public String getName() {
		return "SQSResponseWrapper";
	}

	@Override
	public boolean hasRequest() {
		return receiveMessageResultObject!=null;
	}

}
