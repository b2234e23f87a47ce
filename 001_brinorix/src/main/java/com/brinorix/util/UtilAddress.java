package com.brinorix.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network addresses of this host.
 */
public final class UtilAddress {

	private UtilAddress() {
	}

	/**
	 * The addresses of every network interface that is up, e.g. "127.0.0.1, ::1, 192.168.1.20".
	 */
	public static String printAllLocalAddresses() throws SocketException {
		StringBuffer buf = new StringBuffer();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			if (!ni.isUp()) {
				continue;
			}
			Enumeration<InetAddress> addresses = ni.getInetAddresses();
			while (addresses.hasMoreElements()) {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(addresses.nextElement().getHostAddress());
			}
		}
		return buf.toString();
	}
}
