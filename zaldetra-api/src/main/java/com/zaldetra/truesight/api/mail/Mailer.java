/*
 * Sends a Mail over SMTP using settings from AppProperties. isMailConfigured gates sending: the
 * mailer.enabled flag must be true, and the host, to and from addresses must be non-blank.
 * sendMail rereads those properties and turns the comma-separated to list into InternetAddress
 * values through getFromAddressesAsInternetAddress. It then builds a MimeMessage on a fresh
 * Session and hands it to Transport.send.
 */
package com.zaldetra.truesight.api.mail;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class Mailer {
    private static final Log mLogger   = LogManager.getInstance().getLogger(Mailer.class);
    public static final String PROP_MAILER_ENABLED = "mailer.enabled";
    public static final String PROP_TO_ADDRESSES = "mail.to.addresses";
    public static final String PROP_FROM_ADDRESS = "mail.from.address";
    public static final String PROP_MAIL_SERVER_HOSTNAME = "mail.server.hostname";
    public static final String PROP_MAIL_SERVER_PORT = "mail.server.port";

    /**
     * Whitespace-only values count as missing because each is trimmed before comparing with the
     * empty string. The address strings are not parsed here, so a list with no valid address still
     * passes.
     */
    public static boolean isMailConfigured() {
    	boolean retStatus = false;
    	boolean isEnabled = AppProperties.getInstance().getPropertyAsBoolean(PROP_MAILER_ENABLED, false);
    	if (isEnabled) {
	    	String toMailAddresses = AppProperties.getInstance().getPropertyOrDefault(PROP_TO_ADDRESSES, "").get();
	    	String mailServerHost = AppProperties.getInstance().getPropertyOrDefault(PROP_MAIL_SERVER_HOSTNAME, "").get();
	    	String fromMailAddress = AppProperties.getInstance().getPropertyOrDefault(PROP_FROM_ADDRESS, "").get();
	    	
	    	if (!mailServerHost.trim().equals("") &&
	    		!toMailAddresses.trim().equals("") &&
	    		!fromMailAddress.trim().equals("")) {
	    		retStatus = true;
	    	}
    	}
    	
    	return(retStatus);
    }
 
    /**
     * Returns normally without sending anything when mail is not configured; a null mail throws
     * instead.
     */
    public static void sendMail(@NonNull Mail mail, String priority) throws Exception 
    {
    	if (mail != null) {
    		// Make sure mail is appropriately configured
    		if (isMailConfigured()) {
    			// Get the default addresses to send the mail to
    			String toMailAddresses = AppProperties.getInstance().getPropertyOrDefault(PROP_TO_ADDRESSES, "").get().trim();
    			String fromUserAddress = AppProperties.getInstance().getPropertyOrDefault(PROP_FROM_ADDRESS, "").get().trim();
    			String mailServerHost = AppProperties.getInstance().getPropertyOrDefault(PROP_MAIL_SERVER_HOSTNAME, "").get().trim();
    			// -1 marks an unset port; the port property is then left out and JavaMail falls
    			// back to its default SMTP port.
    			int smtpPort = AppProperties.getInstance().getPropertyAsInt(PROP_MAIL_SERVER_PORT, -1);

    			// Throws a bare Exception with no message when no recipient survives parsing.
    			InternetAddress[] addressesArray = getFromAddressesAsInternetAddress(toMailAddresses).orElseThrow(Exception::new);
    			String contentType = mail.isHTML() ? "text/html" : "text/plain";
            
    			String subject = mail.getSubject().orElse("");
    			String mailBody = mail.getContent().orElse("");
            
    			Properties props = new Properties();
    			props.put("mail.smtp.host", mailServerHost);
    			if (smtpPort != -1) {
    			    props.put("mail.smtp.port", smtpPort);
    			}
    			Session session = Session.getInstance(props, null);
    			// Session debug output follows the class logger's debug level.
    			if (mLogger.isDebugEnabled()) {
    				session.setDebug(true);
    			}

    			// message to be mailed out
    			MimeMessage msg = new MimeMessage(session);
    			msg.setFrom(new InternetAddress(fromUserAddress));
    			msg.setRecipients(Message.RecipientType.TO, addressesArray);
    			msg.setSentDate(new Date());
    			msg.setHeader("X-Mailer", "TrueSight Presentation Server (" + fromUserAddress + ")");
    			// X-Priority is added only for a non-null, non-empty priority string, passed
    			// through as given.
    			if (priority != null && !priority.isEmpty()) {
    				msg.addHeader("X-Priority", priority);
    			}
    			msg.setSubject(subject);
    			// ByteArrayDataSource sets the MIME type, text/html or text/plain, chosen from the
    			// Mail's flag.
    			msg.setDataHandler(new DataHandler(new ByteArrayDataSource(mailBody, contentType)));
    			Transport.send(msg);
    		}
    	}
    	else {
    		throw new Exception("Invalid Mail object [" + mail + "]");
    	}
    }

    private static final @Nullable Optional<InternetAddress[]> getFromAddressesAsInternetAddress(@NonNull String toMailAddressesString) {
    	ArrayList<InternetAddress> retInternetAddressList = new ArrayList<InternetAddress>();
    	if (toMailAddressesString != null) {
    		StringTokenizer commaTknr = new StringTokenizer(toMailAddressesString, ",", false);
    		while (commaTknr.hasMoreElements()) {
    			try {
    				retInternetAddressList.add(new InternetAddress(((String) commaTknr.nextElement()).trim(), true));
    			} catch (AddressException addrEx) { 
    				// A bad address is logged and skipped rather than failing the whole list.
    				mLogger.error("", addrEx);
    			}
    		}
    	}
    	// An empty Optional, never an empty array, signals that no address parsed.
    	return (retInternetAddressList.size() > 0 ? Optional.of(retInternetAddressList.toArray(new InternetAddress[retInternetAddressList.size()]))
    											  : Optional.empty());
    }
}
