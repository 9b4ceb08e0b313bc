package com.zaldetra.sas.ngp.service.message.impl;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageListener;
import com.zaldetra.sas.ngp.service.message.ServerRegistrationChangeListener;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.message.DataProviderRegCache;

/**
 * JMS low level transport layer for NGP services.
 * 
 *  Most runtime methods throw exceptions and so the caller is responsible for handling and reporting.
 */
public class JMSMessageTransport {
    
    /**
     * The one shared client. It is null before init and after stop, and every send checks for
     * that.
     */
    private static NGPJMSQueueClient JMS_CLIENT = null;
    private static int DEFAULT_JNDI_PORT = 1100;
    private static int DEFAULT_JMS_PORT = 8093;
    
    /**
     * This value is in minutes and is converted to milliseconds in init.
     */
    static int DEFAULT_NONGD_MSG_EXPIRY_TIME = 3; //in minutes
           
    private static final Log LOGGER = LogManager.getInstance().getLogger(JMSMessageTransport.class);
    
    private JMSMessageTransport() {        
    }

    /**
     * This method is used to initialize the JMS transport layer
     * It initialize with default arguments
     * 
     * It should only be called once during the execution of the application
     * 
     * @param myLocation - NGPDestination instance containing information about the local queues
     * @throws Exception 
     */
    public static void init(NGPDestination myLocation) throws Exception
    {
        if(myLocation == null)
        {
            throw new Exception("My location should be provided");
        }

             
        
        // Each consumed message is routed through the server implementation. Exceptions are logged
        // here so they do not leave the listener.
        NGPMessageListener jmsTrasportlistener = new NGPMessageListener() {
            @Override
            public void onMessage(NGPMessage message) {
                try {
                    NGPMessageServiceServerImpl.getInstance().route(message, false);
                } catch (Exception e) {
                    LOGGER.error("BMC_TS-PL000036E", e);
                }
            }

        };
        // This uses localhost as its own host and an empty CS hostname.
        init(jmsTrasportlistener, myLocation, "localhost", "");
    }
    
    /**
     * Currently performs no action.
     * @param myLocation - NGPDestination instance containing information about the local queues
     * @throws Exception 
     */
    public static void mayBeReInit(NGPDestination myLocation) throws Exception{
        
        if (myLocation != null && JMS_CLIENT != null){
            return;
        }
    }
    
    /**
     * This method checks if the given CS hostname is different from the one known to the JMS client
     * @param newCsHostName
     * @return true if the hostname differs
     */
    private static boolean isCSHostNameChanged(String newCsHostName){
        
        // The comparison ignores case, and two nulls count as unchanged. JMS_CLIENT must already
        // be set.
        if (null == newCsHostName && null == JMS_CLIENT.getCSHostName()){
            return false;
        }else if (null == newCsHostName && null != JMS_CLIENT.getCSHostName() || 
                null != newCsHostName && null == JMS_CLIENT.getCSHostName() || 
                !newCsHostName.equalsIgnoreCase(JMS_CLIENT.getCSHostName())) 
        {
            return true;
        }
        return false;
    }
    
    /**
     * This method is used to initialize the JMS transport layer
     * It should only be called once during the execution of the application
     * 
     * @param msgListener - NGPMessageListener to be called when the message is consumed by messaging consumer
     * @param myLocation - NGPDestination instance containing information about the local queues
     * @param myHostName - String containing hostname with which NF/LF is running
     * @param csHostName - String containing hostname with which CS is running
     * @throws Exception 
     */
    public static void init(NGPMessageListener msgListener, NGPDestination myLocation, String myHostName, String csHostName) throws Exception{
        if(myLocation == null)
        {
            throw new Exception("My location should be provided");
        }
        
        // This replaces any client from an earlier call. That earlier client is not stopped here.
        JMS_CLIENT = new NGPJMSQueueClient();
        JMS_CLIENT.setMyHostName(myHostName);
        JMS_CLIENT.setMyServerId(myLocation.getServerID());
        JMS_CLIENT.setMyDestinationType(myLocation.getType());
        JMS_CLIENT.setMyJndiPort(DEFAULT_JNDI_PORT);
        JMS_CLIENT.setMyJmsPort(DEFAULT_JMS_PORT);
        // 3 minutes × 60 × 1000 = 180000 ms.
        JMS_CLIENT.setNonGDMsgExpiryTime(DEFAULT_NONGD_MSG_EXPIRY_TIME * 60 * 1000);
        
        // If initialize throws, the exception propagates before the registration listener and the
        // watcher start, but JMS_CLIENT stays assigned.
        try
        {
            JMS_CLIENT.initialize(msgListener);
        }
        catch(Exception e)
        {
            throw e;
        }
        
        // The registration callbacks use JMS_CLIENT, so they are added only after the client has
        // initialized.
        addServerRegChangeListener();

        // The watcher gets the local location before it starts.
        NGPJMSDestinationWatcher.init(myLocation);
        NGPJMSDestinationWatcher.getInstance().start();
    }
    
    /**
     * This method to close all connections to JMS Server, close all jms resources 
     * Called during shutdown of the application
     */
    public static void stop()
    {
        // The watcher stops before the client. Clearing the client makes repeated stop calls skip
        // client shutdown and makes later sends fail.
        NGPJMSDestinationWatcher.getInstance().stop();
        if (JMS_CLIENT != null)
        {
            JMS_CLIENT.stop();
            JMS_CLIENT = null;
        }
    }
    
    /**
     * This method is used to send the NGPMessage to Transaction server AC queue
     * 
     * @param ngpMessage - NGPMessage to be sent
     * @param toServerId - To which server, message is intended for. 
     * @throws Exception - if the transport is not initialized or sending fails
     */

    public static void sendTSToAC(NGPMessage ngpMessage, int toServerId) throws Exception{
        
        // This throws "Not initialized" before any send when init never ran or stop has run.
        validateJMSClient();
        JMS_CLIENT.send(ngpMessage, NGPDestination.Type.AC, toServerId);      
    }

    public static void sendTSToJS(NGPMessage ngpMessage, int toServerId) throws Exception{
        
        validateJMSClient();
        JMS_CLIENT.send(ngpMessage, NGPDestination.Type.JS, toServerId);      
    }
    
    /**
     * This method is used to check that the JMS client is initialized.
     * @throws Exception 
     */
    private static void validateJMSClient() throws Exception {

        if (JMS_CLIENT == null){
            throw new Exception("Not initialized");
        }

    }
    
    /**
     * Each callback updates the client first and then the watcher. The callbacks read JMS_CLIENT
     * at the time they are called, not when they were registered.
     */
    private static void addServerRegChangeListener(){
        
        DataProviderRegCache.getInstance().registerServerChangeListener(new ServerRegistrationChangeListener() {
            
            @Override
            public void leafServerUnregistered(int serverId) {
                JMS_CLIENT.leafServerUnregistered(serverId);
                NGPJMSDestinationWatcher.getInstance().removeLeafNodeDestinations(serverId);
            }
            
            @Override
            public void leafServerRegistered(IComponentType serverDetails) {
                JMS_CLIENT.leafServerRegistered(serverDetails);
                NGPJMSDestinationWatcher.getInstance().addLeafNodeDestinations(serverDetails);

            }
        });
    }    
    
}
