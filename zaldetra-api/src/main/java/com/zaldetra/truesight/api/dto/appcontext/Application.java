/*
 * Maps one application to a row of the application table through JPA, with Jackson writing the key
 * as "id". The key comes from ApplicationIdGenerator, which returns the next value of
 * hibernate_sequence as decimal text, so ids look like "42"; the id is null until it is assigned
 * on save unless setId is called. Enum fields are stored by constant name. eventExist,
 * selfSeverity and selfTransactionStatus are transient, so they are never stored and start at
 * their defaults on every loaded instance. equals and hashCode depend only on id.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.codehaus.jackson.annotate.JsonProperty;
import org.hibernate.annotations.GenericGenerator;

import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.ApplicationType;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.ComputationModel;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.EUMApp;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.Importance;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.Severity;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.Source;
import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums.Synthetic;

/**
 * 
 * This POJO Class represents an Application.
 *
 */
@Entity
@Table(name = "application")
public class Application implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * The tsappid_generator name points at the ApplicationIdGenerator strategy, so Hibernate
     * obtains the key from its generate method when the entity is saved.
     */
    @Id
    @GenericGenerator(name = "tsappid_generator", strategy="com.zaldetra.truesight.api.dto.appcontext.ApplicationIdGenerator")
    @GeneratedValue(generator = "tsappid_generator")
    @JsonProperty("id")
    private String id;

    /**
     * appId is a separate column from the generated id key, and nothing in this class ties the two
     * together.
     */
    @Column(name = "appid", length = 128)
    private String appId;

    @Column(name = "providerid", length = 128)
    private String providerId;

    @Column(name = "tenantid", length = 128)
    private String tenantId;

    @Column(name = "appname", length = 255)
    private String name;

    @Column(name = "appdispName", length = 255)
    private String displayName;

    @Column(name = "appdescription", length = 255)
    private String description;

    @Enumerated(EnumType.STRING)
    @Column(name = "source", length = 255)
    private Source source;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "applicationtype", length = 255)
    private ApplicationType applicationtype;

    @Column(name = "autosync", length = 255)
    private String autoSync;

    /**
     * Starts as OK, so an application whose severity is never set is stored as "OK" rather than
     * null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "severity", length = 255)
    private Severity severity = Severity.OK;
    
    /**
     * Held only in memory, so it is false on every newly created or loaded instance until set.
     */
    @Transient
    private boolean eventExist = false;
    
    /**
     * Held only in memory beside the stored severity. Both start at OK but are set independently,
     * so they can differ.
     */
    @Transient
    private Severity selfSeverity = Severity.OK;

    @Transient
    private Severity selfTransactionStatus = Severity.OK;

    /**
     * In JPA, length applies only to string columns, so it has no effect on this or the other long
     * time columns.
     */
    @Column(name = "severitysince", length = 255)
    private long severitySince;

    @Column(name = "createtimestamp", length = 255)
    private long createTime;

    @Column(name = "lastmodifiedtimestamp", length = 255)
    private long lastModifiedTime;

    @Enumerated(EnumType.STRING)
    @Column(name = "importance", length = 255)
    private Importance importance;

    @Enumerated(EnumType.STRING)
    @Column(name = "synthetic", length = 255)
    private Synthetic synthetic;

    /**
     * Defaults to OFF, unlike synthetic, which stays null until it is set.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "eumapp", length = 255)
    private EUMApp eumApp = EUMApp.OFF;

    @Enumerated(EnumType.STRING)
    @Column(name = "computationmodel", length = 255)
    private ComputationModel computationModel;

    @Column(name = "associatedci", length = 255)
    private String associatedCI;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getSeveritySince() {
        return severitySince;
    }

    public void setSeveritySince(long severitySince) {
        this.severitySince = severitySince;
    }

    public boolean isEventExist() {
        return eventExist;
    }

    public void setEventExist(boolean eventExist) {
        this.eventExist = eventExist;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
    
    public String getAutoSync() {
        return autoSync;
    }

    public void setAutoSync(String isAutoSync) {
        this.autoSync = isAutoSync;
    }
    
    public Severity getSeverity() {
        return severity;
    }
    
    public ApplicationType getApplicationtype() {
        return applicationtype;
    }

    public void setApplicationtype(ApplicationType applicationtype) {
        this.applicationtype = applicationtype;
    }

    /**
     * Accepts any value, and a null replaces the OK default.
     */
    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public Severity getSelfSeverity() {
        return selfSeverity;
    }

    public void setSelfSeverity(Severity selfSeverity) {
        this.selfSeverity = selfSeverity;
    }    
    
    public Severity getSelfTransactionStatus() {
        return selfTransactionStatus;
    }

    public void setSelfTransactionStatus(Severity transactionStatus) {
        this.selfTransactionStatus = transactionStatus;
    }

    public Importance getImportance() {
        return importance;
    }

    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    public Synthetic getSynthetic() {
        return synthetic;
    }

    public void setSynthetic(Synthetic synthetic) {
        this.synthetic = synthetic;
    }

    public EUMApp getEumApp() {
        return eumApp;
    }

    public void setEumApp(EUMApp eumApp) {
        this.eumApp = eumApp;
    }
    
    public ComputationModel getComputationModel() {
        return computationModel;
    }

    public void setComputationModel(ComputationModel computationModel) {
        this.computationModel = computationModel;
    }
    
    public String getAssociatedCI() {
        return associatedCI;
    }

    public void setAssociatedCI(String associatedCI) {
        this.associatedCI = associatedCI;
    }
    
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Hashes only the id, giving 31 * 1 + id.hashCode(), or 31 when id is null. An unsaved
     * instance therefore changes its hash once the generator assigns an id, so it should be added
     * to a hash-based set or map only after it has one.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( getId()==null?0:getId().hashCode());
        return result;
    }

    /**
     * Two applications are equal only when they are the same object, or when the other one's id is
     * non-null and equals this id. Two distinct unsaved instances with null ids are therefore
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if(obj != null) {
            if (!(obj instanceof Application)) {
                return false;
            } else {
               Application application = (Application)obj; 
               if(application.getId() != null && application.getId().equals(this.getId())) {
                   return true;
               }
            }
        }
        
        return false;
    }
    
}
