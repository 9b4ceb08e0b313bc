/*
 * Sends the TSIM component's REST calls: registration, deletion and heartbeat each post JSON to
 * serverURL and restURI through the restClient inherited from ComponentManagementClient.
 * Registration posts the cellData it is given. Delete and heartbeat build their payload from the
 * component's createDeleteObject or createHeartbeatObject.
 */
package com.zaldetra.truesight.platform.etl.component.management.types;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.rest.RestResponse;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("nls")
public class TSIMComponentManagementClient extends ComponentManagementClient {
  public TSIMComponentManagementClient() throws ComponentManagementException {
    super();
  }

  @Override
  public RestResponse<Object> runRegistration(String serverURL, String restURI, Object cellData, ComponentType component, boolean force)
      throws ComponentManagementException {
    // The payload is posted as given; component and force play no part in the request.
    return restClient.invokeJSONPostRequest(serverURL, restURI, cellData);
  }

  @Override
  public RestResponse<Object> runDeleteNotification(String serverURL, String restURI, ComponentType component)
      throws ComponentManagementException {

    JSONObject deleteObject = component.createDeleteObject();

    return restClient.invokeJSONPostRequest(serverURL, restURI, deleteObject);
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public RestResponse<Object> runHeartbeat(String serverURL, String restURI, ComponentType component) throws ComponentManagementException {
    // The raw cast throws ClassCastException if createHeartbeatObject returns something that is
    // not a Map.
    Map<String, Object> heartbeatObject = (Map) component.createHeartbeatObject();
    return restClient.invokeJSONPostRequest(serverURL, restURI, heartbeatObject);
  }
}
