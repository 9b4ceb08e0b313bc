package com.zaldetra.truesight.api.dto.appcontext;

import java.util.Objects;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON reference to a group: only its group id, written as "id" like Group's own id. Equal ids
 * give equal references, so a set holds each group once.
 */
public class GroupJson {

    @JsonProperty("id")
    private final String groupId;

    public GroupJson(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(groupId);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupJson && Objects.equals(groupId, ((GroupJson) obj).groupId);
    }
}
