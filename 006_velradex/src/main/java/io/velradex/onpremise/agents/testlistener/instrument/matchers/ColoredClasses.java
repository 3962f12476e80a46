/*
 * Builds a lookup from class name to the matcher that chooses that class's method visitors, filled
 * once in the constructor from feature flags. Flags are checked in two groups, HTTP and queues.
 * Each group is skipped whole when its master flag is off, whatever its per-library flags say.
 * Class names are written with '#' separators and converted by ClassNameConverter before they
 * become keys. After construction the map is only read, through get.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;

import java.util.HashMap;

public class ColoredClasses {

    /**
     * Keyed by the converted class name. A key holds one matcher, so a later put for the same name
     * would replace an earlier one.
     */
    private HashMap<String, MatchMethodVisitorCreator> coloredClasses = new HashMap<>();

    public ColoredClasses(FeaturesData features) {
        // fill coloredClasses based on supported libraries

        // HTTP related coloring classes
        putHttpRelatedColoredClasses(coloredClasses, features);

        // Queues related coloring classes
        putQueuesRelatedColoredClasses(coloredClasses, features);
    }

    private void putHttpRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses,
                                              FeaturesData features) {
        // HTTP related coloring classes
        if(!features.isEnableHttpColoring()) {
            // With the master HTTP flag off, none of the per-library flags below is consulted and
            // no HTTP class is registered.
            return;
        }

        if(features.isEnableJersey()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#glassfish#jersey#server#ServerRuntime"), new JerseyMatcher());
        }

        if(features.isEnableJetty()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#eclipse#jetty#client#HttpClient"), new JettyHttpClientMatcher());
        }

        if(features.isEnableNetty()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("io#netty#handler#codec#http#HttpObjectDecoder"), new NettyMatcher());
        }

        if(features.isEnableSpring()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#springframework#web#servlet#FrameworkServlet"), new SpringFrameworkMatcher());
        }

        if(features.isEnableJavaUrl()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("java#net#URL"), new JavaNetUrlMatcher());
        }

        if(features.isEnableApacheAbstractHttpClient()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#AbstractHttpClient"), new ApacheAbstractHttpClientMatcher());
        }

        if(features.isEnableApacheInternalHttpClient()) {
            // InternalHttpClient and MinimalHttpClient map to the same matcher type, but each gets
            // its own instance.
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#InternalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }

        if(features.isEnableApacheMinimalHttpClient()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("org#apache#http#impl#client#MinimalHttpClient"), new ApacheCloseableHttpClientMatcher());
        }
    }

    private void putQueuesRelatedColoredClasses(HashMap<String, MatchMethodVisitorCreator> coloredClasses,
                                                FeaturesData features) {
        if(!features.isEnableQueuesColoring()) {
            // Same gating as the HTTP group: the queues master flag must be on before the SQS or
            // RabbitMQ flags matter.
            return;
        }

        if(features.isEnableAmazonSQS()) {
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#amazonaws#services#sqs#AmazonSQSClient"), new AmazonSQSMatcher());
        }

        if(features.isEnableRabbitMQ()) {
            // RabbitMQ registers two classes, one for publishing and one for dispatching to
            // consumers. Each gets a separate RabbitMQMatcher, which picks the send or receive
            // visitor by method name alone.
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ChannelN"), new RabbitMQMatcher());
            coloredClasses.put(ClassNameConverter.hashtagToClassName("com#rabbitmq#client#impl#ConsumerDispatcher"), new RabbitMQMatcher());
        }
    }

    /**
     * Returns null when the class was never registered or its flag was off. The argument must have
     * the same form that ClassNameConverter produced for the keys.
     */
    public MatchMethodVisitorCreator get(String className){
        MatchMethodVisitorCreator methodMatcher = coloredClasses.get(className);
        return methodMatcher;
    }
}
