/*
 * Plain data holder with public fields and no logic of its own; whoever reads the config assigns
 * them.
 */
package com.pelvodex.cardgame.plugin;

/**
 * 阿里云日志服务配置，来自远程 cfg 的 aliyun_log_service
 */
public class AliYunLog {

    public String access_key_id;
    public String access_key_secret;
    public String endpoint;
    public String log_topic;
    public String log_source;
    public String project_name;
}
