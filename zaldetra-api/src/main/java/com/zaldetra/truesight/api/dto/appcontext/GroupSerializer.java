/*
 * Serializes a collection of groups as a JSON array of GroupJson objects built from each group's
 * id alone; a null collection is written as an empty array.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class GroupSerializer extends JsonSerializer<Collection<Group>> 
{
	@Override
	public void serialize(Collection<Group> groups, JsonGenerator generator, SerializerProvider provider)
			throws IOException, JsonProcessingException {
		
		
		// The HashSet drops entries that GroupJson's equality treats as duplicates and leaves the
		// output order unspecified.
		Collection<GroupJson> groupSet = new HashSet<>();
		
		if(groups != null) {
			for(Group group : groups) {
				groupSet.add(new GroupJson(group.getGroupId()));
			}
		}
		
		
		generator.writeObject(groupSet);
				
	}
	
}
