package com.zaldetra.truesight.api.util.eventGroup;

import com.zaldetra.truesight.api.dto.EventGroup;

/**
 * This class represents a node of a tree of event groups, each node has a
 * parent link and an eventGroup.
 */
public class EventGroupNode {

  private static final long serialVersionUID = 1L;

  /**
   * Nodes link only to their parent, with no child list, so the tree can be walked upward only.
   */
  private EventGroupNode parentGroup;

  private EventGroup eventGroup;

  public EventGroup getEventGroup() {
    return eventGroup;
  }

  public void setEventGroup(EventGroup eventGroup) {
    this.eventGroup = eventGroup;
  }

  public EventGroupNode getParentGroup() {
    return parentGroup;
  }

  public void setParentGroup(EventGroupNode parentGroup) {
    this.parentGroup = parentGroup;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("EventGroup: ").append(eventGroup).append("\n");
    // Appending the parent calls its toString, so the output lists every ancestor in turn. A cycle
    // in the parent links would recurse without end.
    sb.append("Parent ").append(parentGroup);
    return sb.toString();
  }
}
