package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Reflection wrappers over Cucumber objects that are reached without compile-time types, so every
 * access goes by method or field name.
 */
public class FeatureWrappers {

  private static final Logger LOG = LogFactory.getLogger(FeatureWrappers.class);

  public static class CucumberV5FeatureWrapper extends AbstractObjectWrapper {

    private static final String GET_PARENT = "getParent";

    public CucumberV5FeatureWrapper(Object wrappedObject) {
      super(wrappedObject);
    }

    /**
     * Get the feature URI
     * 2 step process:
     * 1. resolve the feature from the parent
     * 2. from the feature (if we could find it) return its URI
     */
    public URI getFeatureUri() {
      // Returns null rather than throwing when no parent feature can be resolved.
      return getParentFeature()
          .map(GherkinMessagesFeatureWrapper::getURI)
          .orElse(null);
    }

    /**
     * Drilldown to the bottom most children of the parent's feature and count them
     */
    public int getChildrenSize() {
      // Returns zero when no parent feature can be resolved.
      return getParentFeature()
          .map(GherkinMessagesFeatureWrapper::getChildrenSize)
          .orElse(0);
    }

    public Optional<String> getFeatureName(){
      return getParentFeature().flatMap(GherkinMessagesFeatureWrapper::getFeatureName);
    }

    public boolean supportFeature() {
      // Only pickle descriptors have a parent that holds a feature, so callers check this before
      // asking for feature data.
      return this.wrappedObject.getClass().getName().contains("NodeDescriptor$PickleDescriptor");
    }



    /**
     * Resolve the parent by invoking getParent() and unwrapping the returned Optional
     */
    private Object getParent() {
      // getParent is expected to return an Optional, and a cast to anything else fails. A failed
      // invoke surfaces as a RuntimeException from the base class.
      Object result =
          invokeObjectDeclaredMethod(GET_PARENT, buildErrorMsg("parent", "CucumberFeature"));
      return ((Optional<?>) result).get();
    }

    /**
     * Resolve the parent, then read its feature field and wrap it.
     */
    private Optional<GherkinMessagesFeatureWrapper> getParentFeature() {
      Object parent = getParent();
      
      // A null parent gives an empty result instead of an error further down.
      if (parent == null) return Optional.empty();
      
      final FeatureParentWrapper featureWrapper = new FeatureParentWrapper(parent);
      
      // The field read is silent, so a missing feature field yields null and therefore an empty
      // Optional.
      final Object featureInfo = featureWrapper.getFeature();
      return featureInfo == null
          ? Optional.empty()
          : Optional.of(new GherkinMessagesFeatureWrapper(featureInfo));

    }
    
  }

  public static class FeatureParentWrapper extends AbstractObjectWrapper {

    private static final String FEATURE = "feature";

    public FeatureParentWrapper(Object wrappedObject) {
      super(wrappedObject);
    }

    public Object getFeature() {
      return getObjectFieldSilent(FEATURE);
    }

  }

  public static class TestNGRunnerWrapper extends AbstractObjectWrapper {

    private static final String FEATURES = "features";
    private static final String GET_FEATURES = "getFeatures";

    public TestNGRunnerWrapper(Object wrappedObject) {
      super(wrappedObject);
    }

    public List getFeatures() {
      // Read the features field if available, otherwise fall back to getFeatures()
      List features = getObjectFieldSilent(FEATURES);
      if (features != null) {
        return features;
      }
      return (List) invokeObjectDeclaredMethod(GET_FEATURES, buildErrorMsg(GET_FEATURES, "TestNGRunner"));
    }

  }

  public static class GherkinMessagesFeatureWrapper extends AbstractObjectWrapper{


    private static final String GET_URI = "getUri";
    private static final String GET_FEATURE_NAME = "getName";
    private static final String GET_GHERKIN_FEATURE =  "getGherkinFeature";
    private static final String CHILDREN = "children";

    public GherkinMessagesFeatureWrapper(Object wrappedObject) {
      super(wrappedObject);
    }

    /**
     * Get the feature name from the Gherkin feature's getName() if available,
     * otherwise from the wrapped object's getName() method.
     */
    public Optional<String> getFeatureName(){
      // With a null default, a failed getGherkinFeature call falls through to the plain getName()
      // path below.
      Object result =
          invokeObjectDeclaredMethod(GET_GHERKIN_FEATURE, null, buildErrorMsg(GET_GHERKIN_FEATURE, "Feature"));
      if(result != null){
        Object feature = new FeatureParentWrapper(result).getFeature();
        if(feature != null){
          Object featureName = ReflectionUtils.invokeInstanceMethodSafe(feature, GET_FEATURE_NAME, null, buildErrorMsg(GET_FEATURE_NAME, "Feature"));
          return Optional.of((String)featureName);
        }
      }
      result =
          invokeObjectDeclaredMethod(GET_FEATURE_NAME, buildErrorMsg(GET_FEATURE_NAME, "Feature"));
      // getName() may return either a String or an Optional, depending on the wrapped type. Both
      // are returned as an Optional.
      if (result instanceof String) {
        return Optional.of((String)result);
      }
      return (Optional<String>) result;
    }

    /**
     * Get the feature URI by invoking the getUri() method.
     * If the result is a URI return it, if it's a String then
     * create a URI instance from it.
     */
    public URI getURI() {
      Object result =
          invokeObjectDeclaredMethod(GET_URI, buildErrorMsg(GET_URI, "Feature"));

      if (result instanceof URI) {
        return (URI) result;
      }

      // A malformed URI string is logged and yields null, not an exception.
      if (result instanceof String) {
        try {
          return new URI((String)result);
        }
        catch (URISyntaxException e) {
          LOG.warn("Can not get Uri from GherkinMessagesFeatureWrapper");
        }
      }

      return null;
    }
    /**
     * Recursively drilldown scanning for elements with zero children,
     * counting them.
     */
    public int getChildrenSize(){
      // Zero is reported when the wrapped feature has no children field at all.
      Collection children = (Collection)getObjectFieldSilent(CHILDREN);
      if(children == null){
        return 0;
      }
      return countNodesWithoutChildren(this.wrappedObject);
    }

    /**
     * Counts leaves: a node whose children are null or empty counts as 1. For example, a root with
     * two children, one holding three leaves and one with none, gives 3 + 1 = 4.
     */
    private int countNodesWithoutChildren(Object node){
      Collection children = (Collection) ReflectionUtils.getFieldSafeSilent(node, CHILDREN);
      if(children == null || children.isEmpty()){
        return 1;
      }
      int result = 0;
      for(Object child:children){
        result += countNodesWithoutChildren(child);
      }
      return result;
    }
  }

}
