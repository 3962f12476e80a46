/*
 * Runs configuration mode: it resolves the access token, validates it, builds a BuildSessionData
 * from the app, build, branch, session id and package filters, checks required fields, then posts
 * that data through BuildSessionIdProxy to the server named in the token. On a 200 or 201 reply
 * the returned build session id is printed and written to a text file, either under user.dir or at
 * a user-supplied file or folder. Each step returns early on failure, and execute passes that
 * failure to the caller only when enableNoneZeroErrorCode is set.
 */
package io.velradex.javaBuildAgent.execute;

import io.velradex.javaBuildAgent.entity.ConfigModeArguments;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.AdditionalArgumentsData;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.entities.TokenData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.io.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.io.PathUtils;
import io.velradex.onpremise.agents.commons.io.TextFileUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.JsonResponse;

import java.io.File;
import java.io.IOException;

public class ConfigMode extends AbstractMode{

    private ConfigModeArguments arguments;
    private ILogger logger;
    private BuildSessionIdProxy buildSessionIdProxy;
    private ILogFactory logFactory;
    /**
     * Default file name, used both under user.dir and when the override path is an existing
     * folder.
     */
    private static String BUILD_SESSION_FILE_NAME = "buildSessionId.txt";
    private boolean validConfigurationArguments;

    public ConfigMode(ConfigModeArguments arguments,
                      BuildSessionIdProxy buildSessionIdProxy,
                      ILogFactory logFactory,
                      UserMessageHelper userMessageHelper,
                      ArgumentFileResolver argumentFileResolver) {
        super(userMessageHelper, argumentFileResolver);
        this.arguments = arguments;
        this.buildSessionIdProxy = buildSessionIdProxy;
        logger = logFactory.getLogger("ConfigExecuter");
        this.userMessageHelper = userMessageHelper;
        this.logFactory = logFactory;

    }

    @Override
    public boolean execute() {
        boolean isSuccess = executeConfig();
        // With the flag off, failures are still printed but execute returns true; e.g. a rejected
        // token still yields true.
        if (arguments.isEnableNoneZeroErrorCode()) {
            return isSuccess;
        } else {
            return true;
        }
    }

    private boolean executeConfig() {
        // The token argument is overwritten with the value the resolver derives from the inline
        // token and the token-file path, so the parse, the empty-token check and the server
        // request below all see that same value.
        arguments.setToken(argumentFileResolver.resolve(logger, arguments.getToken(), arguments.getTokenFile()));
        // The server URL for the request comes from this parsed token, not from a separate
        // argument.
        TokenData tokenData = TokenData.parse(arguments.getToken());
        // The token is checked first, so an invalid token stops the run before any missing appname
        // or branch is reported.
        if (!isValidToken(tokenData)) {
            return false;
        }
        BuildSessionData buildSessionData = createBuildSessionData();
        // Every missing field has already printed its own message by this point; this line only
        // adds the summary.
        if (!isValidConfigurationArguments(buildSessionData)) {
            userMessageHelper.printError("Invalid configuration. Please fix the above error(s).");
            return false;
        }

        JsonResponse<String> jsonResponse = buildSessionIdProxy.sendBuildSessionData(
                buildSessionData, arguments.getToken(), tokenData.getServer(), arguments.getProxy());

        return handleBuildSessionServiceResponse(jsonResponse);
    }

    private BuildSessionData createBuildSessionData() {
        // Only the package include and exclude filters go into the additional arguments.
        AdditionalArgumentsData additionalArgumentsData = new AdditionalArgumentsData(
                arguments.getPackagesIncluded(), arguments.getPackagesExcluded()
        );
        BuildSessionData buildSessionData = new BuildSessionData(
                arguments.getAppname(),
                arguments.getBuildname(),
                arguments.getBranchname(),
                arguments.getBuildSessionId(),
                additionalArgumentsData);
        return buildSessionData;
    }

    /**
     * Reports the server's reply to the user and, on success (200 or 201),
     * saves the received build session id to a file.
     *
     * @return true only if a successful response was received.
     */
    private boolean handleBuildSessionServiceResponse(JsonResponse<String> jsonResponse) {
        // A null response prints a generic error and counts as failure without touching the
        // session file.
        if (jsonResponse == null) {
            userMessageHelper.printError("Unable to post configuration for build session.");
            return false;
        }
        int statusCode = jsonResponse.getStatusCode();
        String responseText = jsonResponse.getResponseObject();
        // Any other code, e.g. 401, prints the code and response body and returns false without
        // writing a file.
        if (statusCode == 201 || statusCode == 200) {
            userMessageHelper.println("Received build session id: " + responseText);
            // Saving is best effort: an IOException is printed inside trySaveBuildSessionId, and
            // this method still returns true.
            trySaveBuildSessionId(responseText);
            return true;
        } else {
            userMessageHelper.printError("Request to post configuration returned with status code '" + statusCode + "'. Error: " + responseText);
            return false;
        }
    }


    public String getBuildSessionFilePath() {
        String overridePath = arguments.getBuildSessionIdFile();
        // Null and empty both fall back to the default, e.g. user.dir of /work gives
        // /work/buildSessionId.txt.
        if (!StringUtils.isNullOrEmpty(overridePath)) {
            return tryResolveOverridePathToBuildSessionID(overridePath);
        }
        return PathUtils.join(System.getProperty("user.dir"), BUILD_SESSION_FILE_NAME);

    }

    /**
     * in case the optional parameter was supplied,
     * try to resolve the path supplied by the user (file or folder)
     * if user supplied path to a folder path - resolve the buildSessionId txt file path with build session file name
     * else use the path as a file
     *
     * @param overridePath
     * @return String - resolved path to buildSessionId file
     */
    private String tryResolveOverridePathToBuildSessionID(String overridePath) {
        File overridePathFile = new File(overridePath);
        FileAndFolderUtils.verifyParentsExist(overridePathFile);
        // A path that does not exist yet is not a directory, so it is used as the file name
        // itself; e.g. 'out' as an existing folder gives out/buildSessionId.txt, otherwise just
        // 'out'.
        if (overridePathFile.isDirectory()) {
            return PathUtils.join(overridePath, BUILD_SESSION_FILE_NAME);
        } else {
            return overridePath;
        }
    }

    /**
     * This function will attempt to save file with build session id information.
     * And notify the user that the file was saved.
     * If an IOException is thrown, the function will notify the user.
     */
    private void trySaveBuildSessionId(String responseText) {
        try {
            String buildSessionIdTxtFile = getBuildSessionFilePath();
            TextFileUtils textFileUtils = new TextFileUtils();
            textFileUtils.writeToFile(buildSessionIdTxtFile, responseText);
            userMessageHelper.println("Created file with build session id: '" + buildSessionIdTxtFile + "'.");
        } catch (IOException e) {
            userMessageHelper.printError("Failed to create file with build session id. Error: ", e);
        }
    }

    //return true if the configuration is valid
    //return false if the configuration is not valid
    private boolean isValidConfigurationArguments(BuildSessionData configurationData) {
        // isValid is only ever cleared, never reset, so each failing check below prints its
        // message and the result is false if any one fails.
        boolean isValid = true;
        if (StringUtils.isNullOrEmpty(arguments.getToken())) {
            userMessageHelper.printError("Missing argument 'token' or 'tokenfile'");
            isValid = false;
        }
        if (StringUtils.isNullOrEmpty(configurationData.getAppName())) {
            userMessageHelper.printError("Missing argument 'appname'");
            isValid = false;
        }
        if (StringUtils.isNullOrEmpty(configurationData.getBuildName())) {
            userMessageHelper.printError("Missing argument 'buildname'");
            isValid = false;
        }

        if (StringUtils.isNullOrEmpty(configurationData.getBranchName())) {
            userMessageHelper.printError("Missing argument 'branchname'");
            isValid = false;
        }

        AdditionalArgumentsData additionalParams = configurationData.getAdditionalParams();

        // packagesincluded is required here, while packagesexcluded may be empty.
        if (StringUtils.isNullOrEmpty(additionalParams.getPackagesIncluded())) {
            userMessageHelper.printError("Missing argument 'packagesincluded'");
            isValid = false;
        }
        return isValid;
    }

}
