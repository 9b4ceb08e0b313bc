/*
 * Writes a parent-child group relationship as a JSON object with pid and cid fields, each holding
 * a group id that is prefixed with its server id when that id is nonzero.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class GroupLinkSerializer extends JsonSerializer<ParentChildGroupRelationship<Group, Group>>
{
	@Override
	public void serialize(ParentChildGroupRelationship<Group, Group> parentchildRel, JsonGenerator generator, SerializerProvider provider)
			throws IOException, JsonProcessingException {
		
		// A server id of 0 gives the bare group id, and any other gives serverid+"+"+groupId, so
		// server 3 with group TS12 becomes "3+TS12"; a null parent or child throws
		// NullPointerException.
		generator.writeObject(new GroupLink((parentchildRel.getParent().getServerid()==0?parentchildRel.getParent().getGroupId():parentchildRel.getParent().getServerid()+"+"+parentchildRel.getParent().getGroupId()),
                (parentchildRel.getChild().getServerid()==0?parentchildRel.getChild().getGroupId():parentchildRel.getChild().getServerid()+"+"+parentchildRel.getChild().getGroupId())));
				
	}
	
	/**
	 * Jackson writes this through its getters, producing the pid and cid fields.
	 */
	class GroupLink {

        String pid;
        String cid;

        public GroupLink(String pid, String cid)
        {
            this.pid = pid;
            this.cid = cid;
        }

        public String getPid()
        {
            return pid;
        }

        public void setPid(String pid)
        {
            this.pid = pid;
        }

        public String getCid()
        {
            return cid;
        }

        public void setCid(String cid)
        {
            this.cid = cid;
        }
		
	}
	
}
