/*
 * Answers questions about this host's own network addresses using java.net. isAddressLocal
 * resolves a given address and checks it against the loopback range and the host's interfaces. The
 * name and print methods both walk the addresses gathered by upAddresses, which skips interfaces
 * that are down.
 */
package com.brinorix.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Network addresses of this host.
 */
public final class UtilAddress {

	private UtilAddress() {
	}

	/**
	 * Tells whether the address (text form, as the request's remote address) belongs to this
	 * host: a loopback address when includeLoopback is true, or an address of one of its network
	 * interfaces.
	 *
	 * @throws Exception when the address cannot be read or the interfaces cannot be listed
	 */
	public static boolean isAddressLocal(String address, boolean includeLoopback) throws Exception {
		// A literal IP address is parsed without a lookup; a host name is resolved and throws
		// UnknownHostException if it cannot be.
		InetAddress remote = InetAddress.getByName(address);
		if (remote.isLoopbackAddress()) {
			// A loopback address is decided by the flag alone, without checking the interfaces.
			return includeLoopback;
		}
		// getByInetAddress returns null when no interface of this host has the address.
		return NetworkInterface.getByInetAddress(remote) != null;
	}

	/**
	 * The host names of the addresses of every network interface that is up, each name once,
	 * loopback addresses only when includeLoopback is true. An address without a name is given
	 * as the address itself.
	 */
	public static ArrayList<String> getAllLocalHostNames(boolean includeLoopback) throws SocketException {
		ArrayList<String> names = new ArrayList<String>();
		for (InetAddress address : upAddresses()) {
			if (includeLoopback || !address.isLoopbackAddress()) {
				// getHostName may do a reverse lookup; when it finds no name it returns the
				// address text.
				String name = address.getHostName();
				// Several addresses, such as an interface's IPv4 and IPv6 addresses, can share a
				// name, so each name is added only once, in first-seen order.
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/**
	 * The addresses of every network interface that is up, e.g. "127.0.0.1, ::1, 192.168.1.20".
	 */
	public static String printAllLocalAddresses() throws SocketException {
		StringBuffer buf = new StringBuffer();
		for (InetAddress address : upAddresses()) {
			// The separator goes before every entry except the first, so there is no trailing
			// comma.
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(address.getHostAddress());
		}
		return buf.toString();
	}

	/** The addresses of every network interface that is up, interface by interface. */
	private static ArrayList<InetAddress> upAddresses() throws SocketException {
		ArrayList<InetAddress> result = new ArrayList<InetAddress>();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		// The null check covers a host where getNetworkInterfaces returns no list at all.
		while (interfaces != null && interfaces.hasMoreElements()) {
			NetworkInterface ni = interfaces.nextElement();
			// Only interfaces that are up count, so a configured but disconnected adapter's
			// addresses are left out.
			if (ni.isUp()) {
				result.addAll(Collections.list(ni.getInetAddresses()));
			}
		}
		return result;
	}
}
