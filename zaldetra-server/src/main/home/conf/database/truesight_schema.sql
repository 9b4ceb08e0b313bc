-- Schema of the truesight database. The server's Hibernate mappings (CPPostgresSqlDBManager,
-- hbm2ddl.auto=validate) need these tables with these column names and types; the installer, the
-- shell and the component import use configuration, sitelocalconfiguration, proxy_details and
-- patrolagent_details through plain SQL.
\set ON_ERROR_STOP on

-- properties: global (configuration) and of this server (sitelocalconfiguration)
create table configuration (key varchar(255) primary key, value text);
create table sitelocalconfiguration (key varchar(255) primary key, value text);

-- ids: hibernate_sequence (generated ids, group and application ids), ID_GEN row COMP_ID
-- (component ids; Hibernate adds the row on first use)
create sequence hibernate_sequence;
create table id_gen (gen_name varchar(255) primary key, gen_val integer);

-- components (data providers) and the tables of the component import
create table component (
    serverid integer primary key,
    checkprotocol boolean,
    connectionstatus varchar(256),
    createtimestamp bigint,
    updatetimestamp bigint,
    serverdnsname varchar(256),
    serverdefaulthttpport integer,
    serverdefaulthttpsport integer,
    serverdescription varchar(256),
    serveripaddress varchar(256),
    serveros varchar(256),
    serverpassword varchar(256),
    serverport integer,
    serverprotocol varchar(256),
    servertenant varchar(256),
    serverusername varchar(256),
    serverversion varchar(256),
    type varchar(256));
-- no foreign key to component: the component import writes a component's attributes first
create table component_attribute (
    serverid integer not null,
    attribute_name varchar(256) not null,
    attribute_value varchar(1024),
    primary key (serverid, attribute_name));
create table proxy_details (
    proxyid integer primary key,
    proxyhostname varchar(256),
    proxyport integer,
    proxyusername varchar(256),
    proxypassword varchar(256),
    serverid integer,
    hostid integer,
    is_name varchar(256),
    conn_type integer,
    send_events_to integer,
    primary_cell varchar(256),
    control_port integer,
    is_staging integer,
    moinstanceid integer,
    is_version varchar(256),
    ip varchar(256),
    os varchar(256));
create table patrolagent_details (
    patrolagentid integer primary key,
    serverid integer,
    moinstanceid integer,
    patrolagentport integer,
    hostid integer,
    proxyid integer,
    tenantid varchar(256),
    tagid varchar(256),
    transid varchar(256),
    patrolagentos varchar(256),
    patrolagentversion varchar(256),
    patrolagentip varchar(256),
    ipaddresslist text,
    policiesapplied text,
    policieslastappliedtime varchar(256),
    policiesfailedtoapply text,
    policiesfailedtoapplytime varchar(256),
    status integer,
    mfdstatus integer,
    bostatus integer,
    hostname varchar(256),
    policiesfailedtoapplyerror text);

create table device (
    deviceid serial primary key,
    createtimestamp bigint not null,
    description varchar(256) not null,
    displayname varchar(256) not null,
    dnsname varchar(256) not null,
    ipaddress varchar(256) not null,
    isfavourite boolean not null,
    updatetimestamp bigint not null,
    tenantid varchar(256));

-- event views: filters, event groups, slot orders, user preferences
create table advanced_filter (
    advfilterid serial primary key,
    application varchar(1024),
    devices varchar(1024),
    eventclass varchar(256),
    filter_type integer,
    global_filter integer,
    groups varchar(1024),
    monitors varchar(1024),
    name varchar(256) not null,
    object_type varchar(256),
    service varchar(1024),
    severity varchar(256),
    status varchar(256),
    tenant_name varchar(256) not null,
    user_name varchar(256) not null,
    unique (user_name, tenant_name, name));
create table adv_filter_condition (
    conditionid serial primary key,
    advfilterid integer not null references advanced_filter,
    condition_bracket varchar(10),
    condition_operator varchar(10),
    condition_order integer not null,
    end_bracket varchar(5),
    slot_name varchar(256) not null,
    slot_operator varchar(256) not null,
    slot_value varchar(256) not null,
    unique (advfilterid, condition_order));
create table agent_selection_filter (
    agent_filter_id serial primary key,
    condition varchar(8192) not null,
    name varchar(256) not null,
    tenant_name varchar(256) not null,
    user_name varchar(256) not null,
    unique (tenant_name, user_name, name));
create table event_group (
    eventgroupid serial primary key,
    egscope integer,
    name varchar(256) not null,
    parentid integer,
    tenant_name varchar(256) not null,
    user_name varchar(256) not null,
    unique (user_name, tenant_name, name));
create table event_group_condition (
    conditionid serial primary key,
    condition_bracket varchar(10),
    condition_operator varchar(10),
    condition_order integer not null,
    end_bracket varchar(5),
    eventgroupid integer not null references event_group,
    slot_name varchar(256) not null,
    slot_operator varchar(256) not null,
    slot_value varchar(256) not null,
    unique (eventgroupid, condition_order));
create table slot_order (
    slotorderid serial primary key,
    eventclass varchar(100),
    global_slot_order integer,
    name varchar(256) not null,
    tenant_name varchar(256) not null,
    user_name varchar(256) not null,
    unique (user_name, tenant_name, name));
create table slot_order_detail (
    slotorderdetailid serial primary key,
    column_width varchar(256),
    display_order integer not null,
    slot_name varchar(256) not null,
    slotorderid integer not null references slot_order,
    sort varchar(4),
    sort_order integer,
    type varchar(100));
create table user_preference (
    preferenceid bigserial primary key,
    format varchar(32) not null,
    page_id varchar(1024) not null,
    preference varchar(255) not null,
    tenant_name varchar(256) not null,
    type varchar(32) not null,
    user_name varchar(256) not null,
    unique (user_name, tenant_name, page_id, type));
create table pcadbconfiguration (
    category varchar(256) not null,
    name varchar(256) not null,
    value varchar(256),
    primary key (category, name));
create table node (
    nodeid serial primary key,
    attrsetid integer,
    attrsettype integer,
    flag integer,
    name varchar(256) not null);
create table dependency (
    dependencyid serial primary key,
    attributepairs varchar(512),
    description varchar(256),
    flag integer,
    name varchar(256),
    precedence integer,
    primaryseverity integer,
    qualifier varchar(2048),
    rank real,
    srcnodeid integer,
    trgnodeid integer,
    usage integer,
    viewid integer,
    waittime integer);

-- groups and applications
create table groupdesc (
    groupid varchar(255) primary key,
    createtimestamp bigint not null,
    description varchar(512),
    groupname varchar(256) not null,
    lastmodifiedtimestamp bigint not null,
    rules text,
    serverid integer,
    tenantid varchar(128),
    type integer);
create table groupcontents (
    id integer primary key,
    contentkey varchar(256) not null,
    content_type varchar(20) not null,
    createtimestamp bigint not null,
    lastmodifiedtimestamp bigint not null,
    groupid varchar(255) references groupdesc);
create table grouprelationship (
    parentid varchar(255) not null,
    childid varchar(255) not null,
    primary key (parentid, childid));
create table application (
    id varchar(255) primary key,
    appid varchar(128),
    applicationtype varchar(255),
    associatedci varchar(255),
    autosync varchar(255),
    computationmodel varchar(255),
    createtimestamp bigint,
    appdescription varchar(255),
    appdispname varchar(255),
    eumapp varchar(255),
    importance varchar(255),
    lastmodifiedtimestamp bigint,
    appname varchar(255),
    providerid varchar(128),
    severity varchar(255),
    severitysince bigint,
    source varchar(255),
    synthetic varchar(255),
    tenantid varchar(128));
create table applicationmetrics (
    id varchar(128) primary key,
    impacted_users varchar(255),
    total_users varchar(255));
create table applicationnode (
    id_fk varchar(128) not null,
    nodeid varchar(128) not null,
    contentid varchar(128),
    contenttype varchar(255),
    computationmodel varchar(255),
    createtimestamp bigint,
    description varchar(255),
    displayname varchar(255),
    iscluster varchar(10),
    lastmodifiedtimestamp bigint,
    name varchar(255),
    propagation varchar(10),
    quorumvalue integer,
    source varchar(255),
    primary key (id_fk, nodeid));
create table applicationnodedependency (
    destinationappnodeid varchar(128) not null,
    id_fk varchar(128) not null,
    sourceappnodeid varchar(128) not null,
    active varchar(255),
    createtimestamp bigint,
    lastmodifiedtimestamp bigint,
    primary key (destinationappnodeid, id_fk, sourceappnodeid));
create table apmnode (
    id varchar(255) primary key,
    apmnodeid varchar(128),
    deviceid varchar(128),
    displayname varchar(255),
    lastmodifiedtimestamp bigint,
    nodetype varchar(255),
    providerid varchar(128));
create table applicationnodeapmnode (
    apmnodeid varchar(128) not null,
    appnodeid varchar(128) not null,
    id_fk varchar(128) not null,
    primary key (apmnodeid, appnodeid, id_fk));

-- dashboards
create table dashboard (
    id bigserial primary key,
    config_json text,
    creation_timestamp bigint not null,
    is_shared boolean not null,
    title varchar(128),
    version varchar(5) not null);
create table dashboard_filter_configurations (
    id bigint primary key references dashboard,
    application_id integer not null,
    time_filter integer not null);
create table dashboard_user (
    id bigserial primary key,
    tenant_name varchar(255) not null,
    user_name varchar(255) not null,
    unique (user_name, tenant_name));
create table user_to_dashboard (
    dashboard_id bigint primary key references dashboard,
    dashboard_user_id bigint references dashboard_user);

-- user management
create table auth_profile (
    id varchar(255) primary key,
    description varchar(1024),
    name varchar(255),
    ownername varchar(255),
    tenantname varchar(255));
create table role (
    id varchar(255) primary key,
    name varchar(255),
    ownername varchar(255),
    is_super_admin boolean,
    tenantname varchar(255));
create table permission (
    id integer primary key,
    action varchar(64),
    category varchar(255),
    component_type varchar(255),
    description varchar(1024),
    is_default boolean,
    name varchar(255),
    obj varchar(255));
create table auth_profile_role (
    auth_profile_id varchar(255) not null references auth_profile,
    role_id varchar(255) not null references role,
    primary key (auth_profile_id, role_id));
create table role_permission (
    role_id varchar(255) not null references role,
    permission_id integer not null references permission,
    primary key (role_id, permission_id));
create table auth_profile_rbac_access (
    id varchar(255) primary key,
    is_unrestricted_access boolean,
    rbacobjecttype varchar(255) not null,
    auth_profile_id varchar(255) references auth_profile);
create table rbac_object (
    id varchar(255) primary key,
    component_id varchar(255),
    name varchar(512),
    object_type varchar(64),
    rbac_object_id varchar(255),
    tenant_id varchar(255),
    auth_profile_id varchar(255) references auth_profile);
create table user_group (
    id varchar(255) primary key,
    tenant_name varchar(255),
    user_group_id varchar(255),
    user_group_name varchar(255),
    auth_profile_id varchar(255) references auth_profile);
create table acl (
    id varchar(255) primary key,
    criteria_ui varchar(8192),
    description varchar(1024),
    name varchar(255),
    ownername varchar(255),
    tenantname varchar(255));
create table audit_log (id varchar(255) primary key);
create table sso_data (id varchar(255) primary key);
create table migrated_user (id varchar(255) primary key);
create table event_based_incident_mapping (id varchar(255) primary key);
create table ci_based_incident_mapping (id varchar(255) primary key);
