/*
 * Fills an AgentInstanceInfo for the agent-start message from the start request and the running
 * process. The constructor creates the data object, and fillData copies descriptor fields and
 * masked config, then adds tags, process id and architecture, working directory, command-line and
 * JVM arguments, and a filtered set of environment variables. Arguments pass through
 * CredentialsMaskFormatter, and environment values can be blanked when sl.maskData is true.
 * Environment entries reach consume through fetchSystemEnv, which receives this builder as its
 * SysEnvConsumer.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.velradex.dependencies.org.slf4j.Logger;

class AgentInstanceInfoBuilder extends InfoBuilder<AgentStartInfo.AgentInstanceInfo> implements InfoBuilder.SysEnvConsumer {
    private static final Logger LOG = LogFactory.getLogger(AgentInstanceInfoBuilder.class);
    private static final String TAGS_SEPARATOR = ",";
    private static final String JVM_ARGS_SEPARATOR = " ";
    /**
     * Lowercased prefix, compared against lowercased keys, so SL_X, sl_x and Sl_X all match.
     */
    private static final String SL_ENV_VAR = "SL_".toLowerCase();
    /**
     * A prefix match, so any key starting with "path" in any case is kept, not only PATH.
     */
    private static final String PATH_ENV_VAR = "PATH".toLowerCase();
    private static final String AWS_LAMBDA_FUNCTION_NAME_ENV_NAME = "AWS_LAMBDA_FUNCTION_NAME";
    private static final String AWS_LAMBDA_TAG = "aws-lambda";

    /**
     * Read once when the builder is created, from the sl.maskData system property, default false.
     */
    boolean maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);

    private AgentInputRequests.AgentStartRequest agentRequest;

    AgentInstanceInfoBuilder(AgentInputRequests.AgentStartRequest agentRequest) {
        super();
        this.agentRequest = agentRequest;
        // The data object is created here, so getEmptyData returns this same instance instead of a
        // new one.
        data = new AgentStartInfo.AgentInstanceInfo(agentRequest.getAgentType(), agentRequest.getAgentDescriptor().getAgentVersion());
    }

    @Override
    protected AgentStartInfo.AgentInstanceInfo getEmptyData() {
        return data;
    }

    @Override
    protected void fillData() {
        data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
        data.setAppName(agentRequest.getAgentDescriptor().getAppName());
        data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());
        data.setUniqueModuleId(agentRequest.getAgentDescriptor().getModuleName());
        data.setLabId(agentRequest.getAgentDescriptor().getLabId());
        data.setMultiComponentAgent(agentRequest.isMultiComponentAgent());
        data.setVirtualAgents(agentRequest.getVirtualAgents());
        // Config is set only when present, with token values masked by CredentialsMaskFormatter.
        if (agentRequest.getConfigProperties() != null) {
            data.setAgentConfig(CredentialsMaskFormatter.maskTokenInMapValues(agentRequest.getConfigProperties()));
        }
        if (agentRequest.getToolInfo() != null) {
            data.getTools().add(agentRequest.getToolInfo());
        }

        fillTags();
        fillProccessInfo();
        fillRunInfo();
        fetchSystemEnv(this);
        // Logs through the logger held by AgentStartInfoBuilder.
        AgentStartInfoBuilder.LOG.debug("created {}", data);
    }

    private void fillTags() {
        String tagsPropValue = System.getProperty("sl.tags");
        if (StringUtils.isNotEmpty(tagsPropValue)) {
            // Split on commas with no trimming: "a, b" gives tags "a" and " b", and "a,,b" gives
            // an empty middle tag.
            String[] tags = tagsPropValue.split(TAGS_SEPARATOR);
            for (String tag : tags) {
                data.addTag(new AgentStartInfo.TagInfo(tag));
            }
        }

        String awsLambdaFunctionName = System.getenv(AWS_LAMBDA_FUNCTION_NAME_ENV_NAME);
        if (StringUtils.isNotEmpty(awsLambdaFunctionName)) {
            LOG.debug("AWSLambda configuration detected: adding tag '{}' to '{}'", AWS_LAMBDA_TAG, tagsPropValue);
            // A substring check, so a value such as "my-aws-lambda-x" also prevents the aws-lambda
            // tag from being added.
            if(tagsPropValue==null || !tagsPropValue.contains(AWS_LAMBDA_TAG)) {
                data.addTag(new AgentStartInfo.TagInfo(AWS_LAMBDA_TAG));
            }
        }
    }

    private void fillProccessInfo() {
        data.setProcessId(JvmProcessIdInfo.get());
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        // && binds before ||, and the conditional applies to the whole expression. Example:
        // PROCESSOR_ARCHITECTURE=x86 with PROCESSOR_ARCHITEW6432=AMD64 gives x64. When neither
        // variable is set, the result is x32.
        String realArch = (arch != null && arch.endsWith("64")
                || wow64Arch != null && wow64Arch.endsWith("64")
                ? "x64" : "x32");
        data.setProcessArch(realArch);
    }

    protected void fillCmdLineArgs() {
        String runCmd = JvmUtils.getRunCommand();
        if (runCmd != null) {
            // Splits on single spaces, so a quoted argument containing spaces becomes several
            // entries, and double spaces give empty entries.
            List<String> arguments = Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR));
            List<String> maskedArguments = CredentialsMaskFormatter.maskSimpleListArguments(arguments);
            data.getArgv().addAll(maskedArguments);

        }
    }

    protected void fillJvmArgs() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // JVM input arguments go into the same argv list after the command-line arguments.
        addArguments(runtimeMxBean.getInputArguments());
    }

    /**
     * handle options like -Dbla.bla=.. (we want to mask the value and keep key)
     */
    private void addArguments(List<String> args) {
        for(String argv : args) {
            // Each argument is masked on its own, keeping the -D key and masking its value.
            data.getArgv().add(CredentialsMaskFormatter.maskArgValue(argv));
        }
    }

    private void fillRunInfo() {
        // cwd comes from DefaultDirs.WORKING_DIR; command-line arguments are added before JVM
        // arguments.
        data.setCwd(DefaultDirs.WORKING_DIR);
        fillCmdLineArgs();
        fillJvmArgs();
    }

    @Override
    public void consume(String key, String value) {
        // Keys are lowercased before matching and stored lowercased: CI_JOB_ID is kept as
        // ci_job_id, while HOME matches nothing and is dropped.
        String lowCaseKey = key.toLowerCase();
        if (lowCaseKey.startsWith(SL_ENV_VAR) || lowCaseKey.startsWith(PATH_ENV_VAR) || CI_ENVIRONMENT_NAMES.contains(lowCaseKey)) {
            this.data.getEnvVars().put(lowCaseKey, maskSensitiveValues(lowCaseKey, value));
        }
    }

    private String maskSensitiveValues(String variableName, String value) {
        // Blanking needs both the masking flag and a listed name; the key is still reported with
        // an empty value.
        return maskSensitiveData && VARIABLES_TO_MASK.contains(variableName) ? "" : value;
    }

    /**
     * Each name here is also in CI_ENVIRONMENT_NAMES, so these are reported, and blanked when
     * masking is on. Names are compared after lowercasing.
     */
    private static final Set<String> VARIABLES_TO_MASK = new HashSet<>(Arrays.asList(
            "ci_dependency_proxy_server",
            "ci_environment_url",
            "ci_server_url",
            "ci_server_host",
            "ci_server_name",
            "circle_repository_url",
            "jenkins_url",
            "git_url",
            "ci_repository_url"
    ));

    // Environment variables of common CI systems that are reported with the agent info
    private static final Set<String> CI_ENVIRONMENT_NAMES = new HashSet<>(Arrays.asList(
            "build_number",
            "build_id",
            "build_url",
            "node_name",
            "job_name",
            "build_tag",
            "jenkins_url",
            "workspace",
            "git_commit",
            "git_url",
            "git_branch",
            "circle_branch",
            "circle_build_num",
            "circle_build_url",
            "circle_job",
            "circle_node_index",
            "circle_node_total",
            "circle_pr_number",
            "circle_pr_reponame",
            "circle_previous_build_num",
            "circle_project_reponame",
            "circle_pull_request",
            "circle_repository_url",
            "circle_sha1",
            "circle_tag",
            "circle_workflow_id",
            "circle_workflow_job_id",
            "circle_workflow_workspace_id",
            "circle_working_directory",
            "teamcity_version",
            "teamcity_project_name",
            "teamcity_buildconf_name",
            "build_is_personal",
            "ci_builds_dir",
            "ci_commit_author",
            "ci_commit_before_sha",
            "ci_commit_branch",
            "ci_commit_description",
            "ci_commit_message",
            "ci_commit_ref_name",
            "ci_commit_ref_slug",
            "ci_commit_sha",
            "ci_commit_short_sha",
            "ci_commit_tag",
            "ci_commit_timestamp",
            "ci_commit_title",
            "ci_concurrent_id",
            "ci_concurrent_project_id",
            "ci_config_path",
            "ci_default_branch",
            "ci_dependency_proxy_server",
            "ci_disposable_environment",
            "ci_environment_name",
            "ci_environment_slug",
            "ci_environment_url",
            "ci_environment_action",
            "ci_environment_tier",
            "ci_job_id",
            "ci_job_image",
            "ci_job_name",
            "ci_job_stage",
            "ci_job_url",
            "ci_job_started_at",
            "ci_kubernetes_active",
            "ci_node_index",
            "ci_node_total",
            "ci_pipeline_url",
            "ci_project_dir",
            "ci_project_name",
            "ci_project_namespace",
            "ci_project_path_slug",
            "ci_project_path",
            "ci_project_repository_languages",
            "ci_project_root_namespace",
            "ci_project_title",
            "ci_project_description",
            "ci_project_url",
            "ci_registry_image",
            "ci_repository_url",
            "ci_server_host",
            "ci_server_name",
            "ci_server_url",
            "ci_server_version_major",
            "ci_server_version_minor",
            "ci_server_version_patch",
            "ci_server_version",
            "gitlab_ci",
            "ci_merge_request_approved",
            "ci_merge_request_assignees",
            "ci_merge_request_id",
            "ci_merge_request_iid",
            "ci_merge_request_labels",
            "ci_merge_request_milestone",
            "ci_merge_request_project_id",
            "ci_merge_request_project_path",
            "ci_merge_request_project_url",
            "ci_merge_request_ref_path",
            "ci_merge_request_source_branch_name",
            "ci_merge_request_source_branch_sha",
            "ci_merge_request_source_project_id",
            "ci_merge_request_source_project_path",
            "ci_merge_request_source_project_url",
            "ci_merge_request_target_branch_name",
            "ci_merge_request_target_branch_sha",
            "ci_merge_request_title",
            "ci_merge_request_event_type",
            "ci_merge_request_diff_id",
            "ci_merge_request_diff_base_sha",
            "ci_external_pull_request_iid",
            "ci_external_pull_request_source_repository",
            "ci_external_pull_request_target_repository",
            "ci_external_pull_request_source_branch_name",
            "ci_external_pull_request_source_branch_sha",
            "ci_external_pull_request_target_branch_name",
            "ci_external_pull_request_target_branch_sha",
            "github_action",
            "github_action_path",
            "github_action_repository",
            "github_base_ref",
            "github_env",
            "github_head_ref",
            "github_job",
            "github_path",
            "github_ref",
            "github_ref_name",
            "github_ref_type",
            "github_repository",
            "github_repository_owner",
            "github_sha",
            "github_step_summary",
            "github_workflow",
            "github_workspace",
            "runner_arch",
            "runner_name",
            "runner_os",
            "runner_temp",
            "runner_tool_cache"
    ));
}
