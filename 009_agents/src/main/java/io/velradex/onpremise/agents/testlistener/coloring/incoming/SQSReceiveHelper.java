package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.util.List;

/**
 * VELRADEX_HEADER_NAME must match the attribute name that the receiving side reads.
 */
public class SQSReceiveHelper {
    static final String VELRADEX_HEADER_NAME = "x-sl-testid";

    /**
     * In order to pass the #SL_TEST_ID# to the receiver process
     * we need to add the  #SL_TEST_ID# to the MessageAttributes.
     * Nothing is added if all attributes are requested or the attribute is already there.
     *
     * @param receiveMessageRequestObject is the original object of the receiveMessageRequestObject.
     */
	public static void addVelradexAttributeToRequest(Object receiveMessageRequestObject)
	{
		if(receiveMessageRequestObject==null)
		{
			return;
		}

		try
		{
			@SuppressWarnings("unchecked")
            List<String> messageAttributeNames = (List<String>) receiveMessageRequestObject.getClass().getMethod("getMessageAttributeNames").invoke(receiveMessageRequestObject);
			// Copied to an array so the loop does not iterate the same list it may later add to.
			Object[] attrNames = messageAttributeNames.toArray();

			for(int i=0; i<attrNames.length; i++)
			{
				// "All" or "*" already returns every attribute, so nothing needs adding.
				if("All".equals(attrNames[i]) || "*".equals(attrNames[i])){
					return;
				}

				if(VELRADEX_HEADER_NAME.equals(attrNames[i])){
					return;
				}
			}

			// This mutates the request's own list; an unmodifiable list throws and only the error
			// is recorded.
			messageAttributeNames.add(VELRADEX_HEADER_NAME);
		}
		catch(Exception e)
		{
			System.err.println("[SQSReceiveHelper] - ERROR: "+e.getMessage());
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}

	}
}
