/*
 * Adapts the generic component management client to one component kind. For each REST call it
 * picks the query parameters and passes them, with the server URL and URI, to the inherited
 * restClient. Registration and updates post with idType=HOST, and deletion sends idType=ID. Cell
 * service info always posts with overwriteForce=TRUE, component info always asks for
 * forceRefresh=TRUE, and heartbeat adds no parameters.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ITDAComponentManagementClient extends ComponentManagementClient {
    /**
     * Logs under the parent client's class, not under this subclass.
     */
    private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementClient.class);

    public ITDAComponentManagementClient() throws ComponentManagementException {
    }

    @Override
    public RestResponse runRegistration(String serverURL, String restURI, Object cellData,
            ComponentType component, boolean force) {
        HashMap<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("idType", Arrays.asList("HOST"));

        // overwriteForce is sent in both cases, so force=false still yields an explicit
        // overwriteForce=FALSE parameter.
        if (force) {
            params.put("overwriteForce", Arrays.asList("TRUE"));
        } else {
            params.put("overwriteForce", Arrays.asList("FALSE"));
        }
        
        return restClient.invokeJSONPostRequestWithParams(serverURL, restURI, cellData, params);
    }


    @Override
    public RestResponse runPutCellServiceInfo(String serverURL,
                                              String restURI,
                                              Object cellData,
                                              ComponentType component) {

        HashMap<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("overwriteForce", Arrays.asList("TRUE"));
        return restClient.invokeJSONPostRequestWithParams(serverURL, restURI, cellData, params);
    }

    @Override
    public RestResponse runGetComponentInfo(String serverURL, String restURI, HashMap<String, List<String>> params,
            ComponentType component) {
        // The caller's params map is replaced, so whatever it held is dropped and only
        // forceRefresh=TRUE reaches the server.
        params = new HashMap<String, List<String>>();
        params.put("forceRefresh", Arrays.asList("TRUE"));
        return restClient.invokeJSONGetRequest(serverURL, restURI, params);
    }

    @Override
    public RestResponse runHeartbeat(String serverURL, String restURI, ComponentType component) {
        // Passes null as the parameter map, so this method adds no query parameters.
        return restClient.invokeJSONGetRequest(serverURL, restURI, null);
    }

    @Override
    public RestResponse runUpdate(String serverURL, String restURI, Object object) {
        HashMap<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("idType", Arrays.asList("HOST"));
        return restClient.invokeJSONPostRequestWithParams(serverURL, restURI, object, params);
    }

    @Override
    public RestResponse<Object> runDeleteNotification(String serverURL, String restURI, ComponentType component) throws ComponentManagementException {
        HashMap<String, List<String>> params = new HashMap<String, List<String>>();
        params.put("idType", Arrays.asList("ID"));
        // Only idType=ID is sent; the component argument plays no part in building the request.
        return restClient.invokeDeleteRequestWithParams(serverURL, restURI, params);
    }
}
