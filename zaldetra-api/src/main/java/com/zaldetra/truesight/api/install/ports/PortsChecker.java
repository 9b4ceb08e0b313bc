package com.zaldetra.truesight.api.install.ports;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Helper class for {@link PortsManager} to determine whether a port number is available or not.	
 *
 */

class PortsChecker {
	
	/*
	 * Amount of time to wait (in Seconds) for the connection attempt before it times out.
	 */
	private static final int WAIT_TIMEOUT_IN_SECS   = 120;

	
	/**
	 * @param portNum {@link Integer} Port number to check the availability.
	 * @return boolean response stating whether port is available or not.
	 */
	public static boolean isPortAvailable(int portNum) {
		// Stays true when neither the local host address nor the loopback address accepts a
		// connection, whether refused, timed out or the host name cannot be resolved; only an
		// accepted connection means something already listens on the port.
		boolean retStatus = true;
		
		try(Socket socket = new Socket()) {
			
			// Uses the address the local host name resolves to, not loopback. Timeout is 120 *
			// 1000 = 120000 ms.
			SocketAddress sckAddr = new InetSocketAddress(InetAddress.getLocalHost(), portNum);
			
			//Try to connect to the port on the local host, waiting up to the timeout.
			socket.connect(sckAddr, WAIT_TIMEOUT_IN_SECS * 1000);		
			
			//If connection was successful, the port is already in use.
			retStatus = false;
				
		} catch (IOException ex) {
			//The status determined so far is kept.
		}
		
		if (retStatus) {
			try(Socket socket = new Socket()) {
				//Also check the loopback address, where a service may listen exclusively.
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), portNum), WAIT_TIMEOUT_IN_SECS * 1000);
				retStatus = false;
			} catch (IOException ex) {
				//The status determined so far is kept.
			}
		}
		
		return retStatus;
	}

}
