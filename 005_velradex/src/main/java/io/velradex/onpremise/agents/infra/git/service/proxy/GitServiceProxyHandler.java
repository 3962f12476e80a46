/*
 * Client for the git data service, used to ask whether git data was submitted for a bsid, fetch a
 * ref commit, and post git data. Each public call wraps its send in a GitProxyRequest and passes
 * it to executeGitProxyRequest. That method applies git-specific HTTP properties, runs the
 * request, reports failures to the controller's work monitor, and restores the properties
 * afterwards. GET and POST go through retrying senders that stop early on listed status codes.
 */
package io.velradex.onpremise.agents.infra.git.service.proxy;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetGitDataSubmittedResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.SimpleResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

import java.util.Arrays;
import java.util.List;

public class GitServiceProxyHandler extends SLServiceProxy implements GitServiceProxy {

    /**
     * A GET answered with 404 is not retried; a POST also stops on 400. Any other code falls back
     * to the base retry rule.
     */
    private static final List<Integer> FATAL_HTTP_GET_ERRORS = Arrays.asList(404);
    private static final List<Integer> FATAL_HTTP_POST_ERRORS = Arrays.asList(400, 404);

    private GitController gitController;

    public GitServiceProxyHandler(GitWorkConfiguration cfg, GitController gitController) {
        super(cfg);
        this.gitController = gitController;
    }

    @Override
    public boolean getGitDataSubmitted(String bsid) {
        // Returned in place of a real result when the request throws, so result below is never
        // null.
        SLHttpResult<GetGitDataSubmittedResponse> errorResult = new SLHttpResult<>();
        SLHttpResult<GetGitDataSubmittedResponse> result = executeGitProxyRequest(
                new GitProxyRequest<GetGitDataSubmittedResponse>() {
                    @Override
                    public SLHttpResult<GetGitDataSubmittedResponse> execute() {
                        return sendGetRetry(
                                new SLHttpRequest<>(getTag(),
                                        GitServiceProxyRoutes.buildGitDataSubmittedUrl(getServer(), bsid),
                                        GetGitDataSubmittedResponse.class));
                    }
                }, "getGitDataSubmitted", errorResult);
        // Only an OK status reads the submitted flag. Any failure, including a 404 that ended
        // retries, counts as not submitted.
        if (result.isStatusCodeOk()) {
            return result.getResponseObject().getData().isSubmitted();
        }

        return false;
    }

    @Override
    public SLHttpResult<GetRefCommitResponse> getRefCommit(String bsid) {
        SLHttpResult<GetRefCommitResponse> errorResult = new SLHttpResult<>();
        SLHttpResult<GetRefCommitResponse> result = executeGitProxyRequest(
                new GitProxyRequest<GetRefCommitResponse>() {
                    @Override
                    public SLHttpResult<GetRefCommitResponse> execute() {
                        return sendGetRetry(
                                new SLHttpRequest<>(getTag(),
                                        GitServiceProxyRoutes.buildRefCommitUrl(getServer(), bsid),
                                        GetRefCommitResponse.class));
                    }
                }, "resolveRefCommit", errorResult);
        // Returned unchanged, so the caller must check the status; after an exception this is the
        // bare errorResult.
        return result;
    }

    @Override
    public boolean sendGitData(final String bsid, final GitData request) {
        SLHttpResult<SimpleResponse> errorResult = new SLHttpResult<>();
        SLHttpResult<SimpleResponse> result = executeGitProxyRequest(
                new GitProxyRequest<SimpleResponse>() {
                    @Override
                    public SLHttpResult<SimpleResponse> execute() {
                        return sendPostRetry(
                                new SLHttpRequest<>(getTag(),
                                        GitServiceProxyRoutes.buildGitDataUrl(getServer(), bsid),
                                        request,
                                        SimpleResponse.class));
                    }
                }, "sendGitData", errorResult);
        return result.isStatusCodeOk();
    }

    /**
     * T is bounded by SimpleResponse so a failed result's body can go to the status-and-body
     * handleError overload.
     */
    protected <T extends SimpleResponse> SLHttpResult<T> executeGitProxyRequest(GitProxyRequest<T> gitProxyRequest,
                                                                                String errorContext,
                                                                                SLHttpResult<T> errorResult) {
        // A new configurator is used per call, and the finally block restores the properties even
        // when the request throws.
        GitHttpConfigurator gitHttpConfigurator = new GitHttpConfigurator();
        try {
            gitHttpConfigurator.setGitHttpProperties();
            SLHttpResult<T> result = gitProxyRequest.execute();
            // A non-OK result is reported but still returned to the caller.
            if (!result.isStatusCodeOk()) {
                handleError(errorContext, result.getStatusCode(), result.getResponseObject());
            }
            return result;
        } catch (SLHttpException exception) {
            // When the exception carries an HTTP result, its status code is copied onto
            // errorResult so the caller still sees the code.
            if (exception.getResult() != null) {
                handleError(errorContext, exception.getResult());
                errorResult.setStatusCode(exception.getResult().getStatusCode());
                return errorResult;
            }

            handleError(errorContext, exception);
            return errorResult;
        } catch (Throwable error) {
            handleError(errorContext, error);
            return errorResult;
        } finally {
            gitHttpConfigurator.restoreHttpProperties();
        }
    }

    private <T> SLHttpResult<T> sendPostRetry(SLHttpRequest<T> request) {
        // The client's sendRequestRetry repeats execute and asks isRecoverableError whether to try
        // again. For example, 400 gives false and stops at once, while other codes use the base
        // decision.
        return getHttpClient().sendRequestRetry(request, new SLHttpClient.RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return getHttpClient().sendPostRequest(request);
            }

            @Override
            public boolean isRecoverableError(int result) {
                if (FATAL_HTTP_POST_ERRORS.contains(result)) {
                    return false;
                }
                return super.isRecoverableError(result);
            }
        });
    }

    private <T> SLHttpResult<T> sendGetRetry(SLHttpRequest<T> request) {
        return getHttpClient().sendRequestRetry(request, new SLHttpClient.RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return getHttpClient().sendGetRequest(request);
            }

            @Override
            public boolean isRecoverableError(int result) {
                if (FATAL_HTTP_GET_ERRORS.contains(result)) {
                    return false;
                }
                return super.isRecoverableError(result);
            }
        });
    }

    /**
     * Records the status and the response object's string form for a result that arrived but was
     * not OK.
     */
    private void handleError(String context, int httpStatus, SimpleResponse responseData) {
        gitController.getGitWorkMonitor().addError(
                String.format("request '%s' failed, status:%s, %s", context, httpStatus, responseData));
    }

    /**
     * Used when an exception carried a result; it logs the status message instead of a body.
     */
    private void handleError(String context, SLHttpResult<?> errorResult) {
        gitController.getGitWorkMonitor().addError(
                String.format("request '%s' failed, status:%s, error:{%s}",
                        context,
                        errorResult.getStatusCode(),
                        errorResult.getStatusMessage()));
    }

    /**
     * Records the Throwable itself together with this class.
     */
    private void handleError(String context, Throwable error) {
        gitController.getGitWorkMonitor()
                .addException(String.format("request '%s' failed with exception", context), getClass(), error);
    }

    @Override
    public String getTag() {
        // Sent as the tag of every request built in this class.
        return "GDS";
    }

    /**
     * Single action that performs one send, which lets executeGitProxyRequest wrap any request the
     * same way.
     */
    public interface GitProxyRequest<T> {
        SLHttpResult<T> execute();
    }
}
