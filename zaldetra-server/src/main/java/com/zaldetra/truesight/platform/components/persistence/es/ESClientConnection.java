/*
 * Keeps one shared Elasticsearch transport client for the server and uses it to check cluster
 * health and to set up the event indices. establishConnection builds the client through connect,
 * stores it in the instance field and hands it to Events; every health check and index method then
 * reads that field, either through getInstance().getClientConnection() or as this._client, so a
 * client has to be in place before they run. prepareIndex relies on indexExists, buildSetting and
 * buildMappingForEventParent to create ts_event_index and ts_event_appl_index, then waits for at
 * least yellow health and refreshes. close and reEstablishConnection drop the client and replace
 * it.
 */
package com.zaldetra.truesight.platform.components.persistence.es;

import com.zaldetra.truesight.api.extended.event.Events;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthResponse;
import org.elasticsearch.action.admin.indices.close.CloseIndexRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.indices.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.open.OpenIndexRequest;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

public class ESClientConnection {

  private static final Log LOGGER = LogManager.getInstance().getLogger(ESClientConnection.class);

  /**
   * Created eagerly when the class loads; the private constructor leaves getInstance as the only
   * way to reach it.
   */
  private static ESClientConnection INSTANCE = new ESClientConnection();
  
  /**
   * The client shared by every method here. It is null until establishConnection succeeds and null
   * again after close.
   */
  private Client _client = null;

  private ESClientConnection() {
  }

  public static ESClientConnection getInstance() {
    return INSTANCE;
  }

  /**
   * Calls connect up to five times back to back, with no pause between attempts. On the first
   * success it stores the client, registers it with Events and returns true; after the fifth
   * failure it logs the exception and returns false.
   */
  public boolean establishConnection() {
    int clientConnRetryCnt = 5;
    
    int count = 0;
    // The post-increment makes count run from 1 to 5 inside the loop, so count ==
    // clientConnRetryCnt is true only on the last attempt.
    while (count++ < clientConnRetryCnt) {
      try {
          _client = connect();
          // If this call throws, _client already holds the new client, and the next attempt
          // overwrites it.
          Events.getInstance().setESClient(_client);
          LOGGER.info("Successfully connected to Elastic Search");
          return true;
      } catch (Exception e) {
        if (count == clientConnRetryCnt) {
          LOGGER.error("BMC_TS-CA000007E",e);
          return false;
        }
      }
    }
    return false;
  }
  
  /**
   * Builds a TransportClient with cluster.name set from ha.server.pair.uniquename (default
   * "truesight") and one address on localhost, using port server.port.idx.client (default 9300).
   */
  private static Client connect() {
    String clusterName = AppProperties
      .getInstance()
      .getPropertyOrDefault(
      "ha.server.pair.uniquename", "truesight").get();
    
    int clientPortNo = AppProperties.getInstance().getPropertyAsInt("server.port.idx.client", 9300);

    Settings settings = ImmutableSettings.settingsBuilder().put("cluster.name", clusterName).build();

    Client newclient = new TransportClient(settings).addTransportAddress(new InetSocketTransportAddress("localhost", clientPortNo));
    return newclient;
  }
  
  /**
   * Calls checkIfESRunning up to maxRetryCount times and stops at the first true result, sleeping
   * delayBetweenAttempts seconds after each false one. For example, with 3 attempts and a delay of
   * 2, a node that never answers costs about 6 seconds and returns false. If maxRetryCount is zero
   * or negative, the loop never runs and the method returns true without checking.
   */
  public static boolean isESReachableWithRetry(int maxRetryCount, int delayBetweenAttempts) {
    boolean retValue = true;
    int index = 0;
    while (index++ < maxRetryCount) {
      try {
        retValue = checkIfESRunning();
        if (!retValue) {
          Thread.sleep(delayBetweenAttempts * 1000);
          continue;
        }
        break;
      } catch (Exception ex) {
        LOGGER.info("Failed to check Index Server status: " + ex.getMessage());
      }
    }
    return retValue;
  }


  /**
   * Sends one cluster health request and blocks until the response arrives. Any response counts as
   * running, whatever its colour. Any exception gives false after it is logged, and that includes
   * a null client or no reachable node.
   */
  private static boolean checkIfESRunning() {
    boolean retValue = true;

    try {

      Client esClient = ESClientConnection.getInstance().getClientConnection();

      // An empty index array asks for the health of the whole cluster rather than of named
      // indices.
      ActionFuture<ClusterHealthResponse> res = esClient.admin().cluster().health(new ClusterHealthRequest(new String[0]));

      String status = res.get().getStatus().toString();

      // The message is built inside a lambda, so the logger decides whether the string is built at
      // all.
      LOGGER.debug(() -> "Index server status ->  " + status);

    } catch (Exception e) {
      LOGGER.error("BMC_TS-PL000134E", e);

      retValue = false;
    }
    return retValue;
  }
  
  /**
   * Polls once a second for up to init_wait_for_es attempts (default 1800, about 30 minutes). Only
   * RED keeps it waiting, so YELLOW or GREEN ends the wait. A failed request also sleeps before
   * the next attempt and uses up an attempt.
   */
  public static boolean waitForYellow() {
    boolean retValue = false;
    int delayBetweenAttempts = 1;
    int maxRetryCount = AppProperties.getInstance().getPropertyAsInt("init_wait_for_es", 1800);

    int index = 0;
    // Starting at RED means the method returns false if every attempt throws or if maxRetryCount
    // is not positive.
    String status = "RED";
    while (index++ < maxRetryCount) {
      try {
        // The client is fetched again on every attempt, so a client replaced between attempts is
        // used on the next one.
        Client esClient = ESClientConnection.getInstance().getClientConnection();
        ActionFuture<ClusterHealthResponse> res = esClient.admin().cluster().health(new ClusterHealthRequest(new String[0]));
        status = res.get().getStatus().toString();
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Index server status ->  " + status);
        }
        if ("RED".equals(status)) {
          Thread.sleep(delayBetweenAttempts * 1000);
          continue;
        }
        break;
      } catch (Exception e) {
        e.printStackTrace();
        retValue = false;
        try {
          Thread.sleep(delayBetweenAttempts * 1000);
        } catch (InterruptedException ie) {
          // Restores the interrupt flag and stops waiting; the result then depends on the last
          // status that was read.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    // The result is decided by the last status read, not by how the loop ended. A loop that hits
    // its limit after a string of RED responses or failures returns false.
    if (!"RED".equals(status)) {
      retValue = true;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Final Index server status ->  " + status);
    }
    return retValue;
  }

  /**
   * Returns null before a successful establishConnection and after close.
   */
  public Client getClientConnection() {
    return _client;
  }

  /**
   * Needs a current client, because close calls _client.close() directly. The boolean from
   * establishConnection is dropped, so callers learn the outcome only through getClientConnection.
   */
  public void reEstablishConnection() {
    close();
    establishConnection();
  }

  /**
   * Needs a non-null client. Afterwards getClientConnection returns null until establishConnection
   * runs again.
   */
  public void close() {
    _client.close();
    _client = null;
  }

  /**
   * Creates ts_event_index with buildSetting's settings and the event_parent mapping if it is
   * missing, and creates ts_event_appl_index with default settings if it is missing. It then
   * blocks until the cluster is at least yellow and refreshes every index, returning true when all
   * steps finish.
   */
  public boolean prepareIndex() {
    try {
      // ts_event_appl_index is checked and created on its own, so a missing one is created even
      // when ts_event_index is already present.
      if (!indexExists("ts_event_index")) {
        LOGGER.info("Index ts_event_index is not present. so creating it.");
        // actionGet blocks until the create request completes. If the index appears between the
        // exists check and this call, the create throws, and the catch below still returns true
        // once both indices are found.
        this._client
        .admin()
        .indices()
        .prepareCreate("ts_event_index")
        .setSettings(buildSetting())
        .addMapping("event_parent", buildMappingForEventParent())
        .execute()
        .actionGet();
      } else {
        LOGGER.info("Index ts_event_index is present. so not creating it.");
      }
      if (!indexExists("ts_event_appl_index")) {
        
        this._client
          .admin()
          .indices()
          .prepareCreate("ts_event_appl_index")
          .execute()
          .actionGet();
      }

      // Waiting for yellow means the primary shards of a newly created index are allocated before
      // the refresh and before callers start writing.
      this._client.admin().cluster().prepareHealth(new String[0]).setWaitForYellowStatus().execute().actionGet();

      // An empty index array refreshes all indices, so documents written so far become visible to
      // search.
      this._client.admin().indices().prepareRefresh(new String[0]).execute().actionGet();
    } catch (Exception e) {
      try {
        // If both indices exist despite the failure, for example because creation succeeded but
        // a later step threw, the method still reports success. If this check itself throws, it
        // reports failure.
        if (indexExists("ts_event_index") && indexExists("ts_event_appl_index")) {
          return true;
        }
        // Logs the original failure, because the existence check showed that at least one index is
        // still missing.
        LOGGER.error("BMC_TS-PL000068E", e);
        return false;
      } catch (Exception e1) {
        // The check's own exception e1 is not logged; the original failure e is logged instead.
        LOGGER.error("BMC_TS-PL000068E", e);
        return false;
      }
    }
    
    return true;
  }

  /**
   * Closes ts_event_index, applies buildSetting's JSON to it, then opens it again. Elasticsearch
   * accepts analysis settings only while an index is closed.
   */
  private void putSetting() throws Exception {
    this._client.admin().indices().close(new CloseIndexRequest(new String[] { "ts_event_index" })).actionGet();

    UpdateSettingsResponse response = this._client.admin().indices().prepareUpdateSettings(new String[] { "ts_event_index" }).setSettings(buildSetting().string()).execute().actionGet();

    // Throwing here skips the open call below, so ts_event_index stays closed.
    if (!response.isAcknowledged()) {
      throw new Exception("Could not define setting.");
    }

    this._client.admin().indices().open(new OpenIndexRequest(new String[] { "ts_event_index" })).actionGet();
  }

  /**
   * Returns a new builder on each call, shaped as
   * {"index":{"number_of_shards":40,"analysis":{"analyzer":{"igcase_analyzer":{...}}}}}. The
   * analyzer keeps each whole value as a single token and lowercases it, so "Disk Full" and "disk
   * full" index to the same term.
   */
  private static XContentBuilder buildSetting()
    throws Exception
  {
    return 
      XContentFactory
      .jsonBuilder()
      .prettyPrint()
      .startObject()
        .startObject("index")
          .field("number_of_shards", 40)
          .startObject("analysis")
            .startObject("analyzer")
              .startObject("igcase_analyzer")
                .field("tokenizer", "keyword")
                .field("filter", "lowercase")
              .endObject()
            .endObject()
          .endObject()
        .endObject()
      .endObject();
  }

  /**
   * Makes up to five requests. Only NoNodeAvailableException is retried, after a 10-second sleep;
   * any other exception reaches the caller at once. Five no-node failures mean five sleeps, about
   * 50 seconds, before the final exception.
   */
  public boolean indexExists(String indexName)
    throws Exception
  {
    int maxRetryCnt = 5;
    int sleepTime = 10000;

    int retryCnt = 0;
    while (retryCnt++ < maxRetryCnt) {
      try {
        IndicesExistsResponse response = 
          this._client
          .admin()
          .indices()
          .exists(
          new IndicesExistsRequest(new String[] { indexName }))
          .actionGet();

        return response.isExists();
      }
      catch (NoNodeAvailableException nnae)
      {
        LOGGER.info("None of the configured nodes are available: []");
        try {
          // An interrupt during this sleep is caught and the loop carries on, so it does not cut
          // the retries short.
          Thread.sleep(sleepTime);
        }
        catch (InterruptedException e) {
        }
      }
    }
    // Reached only after five NoNodeAvailableExceptions in a row, whichever caller asked.
    throw new Exception("Index creation failed. May be ES connection has problem.");
  }
  
  /**
   * Mapping for the event_parent type in ts_event_index. Its four id fields are strings that are
   * not analyzed, so each value is indexed whole and matches only exactly.
   */
  private XContentBuilder buildMappingForEventParent() throws Exception{
    return  
      XContentFactory
      .jsonBuilder()
      .prettyPrint()
      .startObject()
        .startObject("event_parent")
          .startObject("properties")
            .startObject("parentID")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
            .startObject("deviceID")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
            .startObject("mcUdID")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
            .startObject("apmAppNodeId")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
          .endObject()
        .endObject()
      .endObject();
      
  }
  
  
  /**
   * Mapping for ts_event_type. A groovy transform turns attributes.status and attributes.severity
   * into code strings under the source keys status.converted and severity.converted. For example,
   * status ACK with severity MAJOR gives '10' and '60', and a value outside the listed ones gets
   * no key.
   */
  private XContentBuilder buildMapping()
    throws Exception
  {
    XContentBuilder builder = 
      XContentFactory
      .jsonBuilder()
      .prettyPrint()
      .startObject()
        .startObject("ts_event_type")
          .startObject("transform")
            .field("lang", "groovy")
            .field("script", 
            "if (ctx._source.attributes.status?.equals('OPEN')) {ctx._source['status.converted'] = '0';}; if (ctx._source.attributes.status?.equals('ACK')) {ctx._source['status.converted'] = '10';}; if (ctx._source.attributes.status?.equals('ASSIGNED')) {ctx._source['status.converted'] = '20';}; if (ctx._source.attributes.status?.equals('CLOSED')) {ctx._source['status.converted'] = '30';}; if (ctx._source.attributes.status?.equals('BLACKOUT')) {ctx._source['status.converted'] = '40';}; if (ctx._source.attributes.severity?.equals('CRITICAL')) {ctx._source['severity.converted'] = '70';}; if (ctx._source.attributes.severity?.equals('MAJOR')) {ctx._source['severity.converted'] = '60';}; if (ctx._source.attributes.severity?.equals('MINOR')) {ctx._source['severity.converted'] = '50';}; if (ctx._source.attributes.severity?.equals('WARNING')) {ctx._source['severity.converted'] = '40';}; if (ctx._source.attributes.severity?.equals('INFO')) {ctx._source['severity.converted'] = '30';}; if (ctx._source.attributes.severity?.equals('OK')) {ctx._source['severity.converted'] = '20';}; if (ctx._source.attributes.severity?.equals('UNKNOWN')) {ctx._source['severity.converted'] = '10';};  ")
          .endObject()
          .startObject("properties")
            .startObject("attributes")
            .field("type", "nested").field("include_in_parent", "true")
            .startObject("properties");
    
    // Each name in strTypeAttr becomes an exact-value string field under attributes.properties.
    // Field names are case-sensitive, so Severity and Type in the arrays are fields separate from
    // severity and type.
    for (String str : strTypeAttr)
    {
      builder
        .startObject(str)
          .field("type", "string")
          .field("index", "not_analyzed")
        .endObject();
    }
    // Each name in intTypeAttr becomes an integer field. A value that cannot be parsed as an
    // integer fails when it is indexed.
    for (String str : intTypeAttr) {
      builder
        .startObject(str)
          .field("type", "integer")
        .endObject();
    }
    
    // status and severity are written after the loops because each needs a converted sub-field
    // that the loops do not add.
    builder
      .startObject("status")
        .field("type", "string")
        .field("index", "not_analyzed")
          .startObject("fields")
            .startObject("converted")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
        .endObject()
      .endObject();

    builder
      .startObject("severity")
        .field("type", "string")
        .field("index", "not_analyzed")
          .startObject("fields")
            .startObject("converted")
              .field("type", "string")
              .field("index", "not_analyzed")
            .endObject()
        .endObject()
      .endObject();

    // The five calls close, in order, attributes.properties, attributes, properties, ts_event_type
    // and the root object. Adding a nesting level above requires one more call here.
    builder
      .endObject()
      .endObject()
      .endObject()
      .endObject()
      .endObject();

    return builder;
  }


  
  /**
   * Names that buildMapping maps as not-analyzed strings inside the nested attributes object.
   */
  private static String[] strTypeAttr = { "p_origin", "client_data", "exception", "changeCustomerName", "mod_ueid", "reason", "mc_tool_address", "patrolParameterThreshold", "mc_origin_sev", "dst_name", "el_category", "CellName", "datastore_name", "server_1_host", "mc_parameter_threshold", "snmpv_peParameterName", "incident_id", "p_expectancy", "comp_name", "manually_created", "mc_origin_key", "partition_name", "taskStatus", "cell_location", "mc_object_owner", "snmpv_peAccountName", "pem_path", "home_dir", "impact", "p_agent", "pn_baseline_daily_low", "version", "new_parent_device_uniquename", "snmpv_peParameterValue", "Project", "status_incident", "dataSetId", "component_status", "pn_suppress_primary_alarm_id", "company_name", "ea_recovery_action_tool", "taskName", "old_value", "log_module", "patrolParameterErrorCode", "DuplicateMode", "mc_relationships", "component_udid", "output_ref", "unique_identifier", "mc_location", "pes_custom_id2", "mc_origin_class", "pes_custom_id1", "mc_client_address", "mc_long_msg", "Formatted_File_Contents", "changeCoordinator", "pes_ave10", "result", "incident_submitter", "TraceConfigFile", "mc_tool_rule", "pn_device_name", "pes_last10_ts", "snmpv_peParameterTime", "relationship_id", "itsm_model_version", "class_name", "mc_tool_uri", "p_status", "cell_name", "approver", "ea_monitorable_id", "changeOwner", "correlator_uuid", "snmp_enterprise", "policy_name", "component_sub_type", "pem_service", "mc_using_organization", "snmp_trap_type_str", "taskAssigneeCompany", "mc_host_class", "mc_object_class", "threshold_measurment_unit", "ps_build_number", "error_ref", "snmp_securityName", "incident_for", "ps_build_date", "termination_info", "threshold_value", "consumer_udid", "resource_name", "itsm_incident_id", "pn_baseline_hourly_low", "XML_File_Contents", "Report_Link", "changeNotes", "uniquename", "p_class_group", "itsm_type", "mc_tool_class", "client_type", "os_class", "pn_event_ack_status", "snmp_community", "p_class", "mc_owner", "statusReason", "pn_baseline_hourly_high", "mc_parameter", "pn_event_ack_message", "mc_account", "origID_ForRetry", "error_message", "dst_location2", "pes_alert_date", "pn_avg_value", "p_source_id", "adapter_host", "logfile", "service_name", "Duration", "ciClass", "comp_category", "failure", "name", "msg_type", "mcell_dir_file", "pes_user_defined", "itsm_item", "Rulename", "tool_host", "dst_user", "ServerDirectoryFile", "pes_alarm_min", "Fall_Time", "scheduled", "ModifyConfigFile", "el_data", "conf_file", "destination", "mc_tool", "description", "pn_baseline_weekly_low", "origin_id", "itsm_product_name", "snmpv_peApplicationName", "consumer_id", "mc_host", "mc_smc_alias", "p_catalog", "urgency", "snmp_enterprise_str", "scope", "mc_ueid", "class", "itsm_operational_category3", "itsm_operational_category2", "itsm_operational_category1", "bin_dir", "cluster_name", "changeCompany", "p_application", "itsm_incident_status", "trace_file", "Severity", "Rise_Time", "comp_id", "pn_baseline_daily_high", "target", "ea_threshold_parameter_descr", "environment", "dst_location", "product_type", "output_val", "request_ueid", "new_component_udid", "changePriority", "ps_version", "taskAssignee", "home_cell", "snmp_contextEngineID", "p_node", "request_id", "taskId", "PropagateConfigFile", "days_to_reach_threshold", "snmp_contextName", "snmp_securityLevel", "pn_event_has_diagnostics", "pem_filter", "server_2_host", "snmpv_peServiceName", "new_status", "itsm_manufacturer", "type", "p_owner", "publish_env_id", "event_type", "p_instance", "action", "itsm_location", "new_value", "event_text", "utilization_measurment_unit", "ea_recovery_action_descr", "comp_class", "component_name", "mc_host_address", "el_user_type_str", "pem_operator", "mc_using_organization_id", "mc_tool_id", "incident_status", "provider_udid", "build_date", "manual_comment", "ea_dbms_source_object_name", "pes_icon_name", "env_id", "changeCategory", "user_id", "LogDir", "scope_value", "VM_name", "mc_event_model_version", "p_type", "current_status", "provider_id", "cmd", "request_msg", "ciAssociationType", "mc_smc_type", "data_store_hosts_affected", "mc_object_uri", "pes_alert_time", "taskStatusReason", "process_run_id", "pn_vm_host", "el_source", "cell", "TraceDefaultFile", "log_text", "parent_device_uniquename", "mc_tool_key", "snmp_securityEngineID", "file", "mc_tool_sev", "el_computer", "HomeDir", "event_mc_ueid", "changeCompanyLocation", "event", "status_reason", "mc_origin", "os_version", "termination_cause", "taskPriority", "pem_alert_type", "error_goal", "taskAssigneeGroup", "pes_parent_instance", "log_dir", "log_program", "Expression", "p_agent_address", "snmp_source_addr", "snmp_securityModel", "date", "msg", "mc_service", "data", "log_src_file", "mc_Instruction_slot", "mc_smc_id", "KBDir", "changeId", "kb_dir", "ea_dbms_source_partition_name", "file_system_name", "ips_request_id", "mc_parameter_value", "metric_utilization", "mc_parameter_unit", "el_severity_str", "incident_priority", "product_tier1", "pn_baseline_weekly_high", "pn_alarm_url", "TmpDir", "itsm_category", "mc_object", "component_id", "snmpv_peElementName", "patrolElementName", "pes_tz", "snmpv_peApplicationInstanceName", "resource", "ConfigFile", "pes_param_status", "error_source", "pes_patrol_home", "p_handler", "result_msg", "p_agent_version", "log_destination", "effect", "dir_file", "changeStatus", "p_diary", "trace_conf_file", "el_user_domain", "log_msg_id", "raw_state", "error_val", "riskLevel", "incident_assignee", "platform", "pes_alarm_max", "dump_file", "taskType", "administrator", "el_event_type_str", "itsm_company", "client_location", "server_mode", "comp_type", "pem_category", "manual_user", "client_name", "correlative_uuid", "old_status", "patrolAccountName", "isSubStatusEnabled", "changeReason", "pes_last10", "product_tier2", "product_tier3", "comp_item", "taskNotes", "el_user_name", "mc_tool_suggestion", "primary_server", "requestor", "use_case", "ea_recovery_action_url", "ea_recovery_action_action", "mc_relation_source", "user", "host_name", "ea_dbms_source_object_type", "pem_supervisor" };

  /**
   * Names that buildMapping maps as integer fields inside the nested attributes object.
   */
  private static String[] intTypeAttr = { "el_length", "Fall_Time_Long", "el_record_number", "snmp_error_status", "pn_suppress_rule_id", "pid", "el_closing_record_number", "pn_extremeness", "repeat_count", "change_number", "time_to_next", "transaction_log_history", "snmp_request_id", "total_units", "snmp_version", "log_src_line", "pn_alarm_id", "pes", "mc_host_id", "nr_closed_events_after", "pn_pts_total", "descriptor_limit", "mc_cause", "sync_period", "bOrphanedRoot", "status_impact_option", "server_1_port", "nr_objects_modified", "error_column", "exit", "event_handle", "p_agent_port", "port", "nr_objects_deleted", "pn_object_class_id", "used_units", "error_code", "snmp_trap_type", "el_eventid", "pn_thresh_type", "mc_timeout", "down_time", "init_events", "manually_created_incident", "connected_clients", "error_line", "nr_closed_events_before", "nr_non_closed_events_after", "pn_parameter_id", "exit_status", "pem_priority", "duration", "pn_detail_diag", "pn_pts_exceeded", "pn_thresh_duration", "pes_tcp_port", "snmp_time_ticks", "el_id32", "pn_thresh_id", "pn_detail_diag_count", "init_data", "snmp_specific", "missed", "nr_objects_created", "nr_non_closed_events_before", "removed_units", "added_units", "priority_urgency_option", "pn_object_id", "active_server", "server_2_port", "Type", "mc_action_count", "Rise_Time_Long", "build_number", "pn_vm_host_id", "pes_udp_port", "repeat_msg", "snmp_error_index", "date_reception"
  };
}
