/*
 * Collects a sender, recipients, a subject and bodies through setters. On every call, send() reads
 * the SMTP settings of organisation Const.UNO from OrgCache, builds a fresh JavaMail session from
 * them and sends one message with all recipients in the To header. Addresses are parsed strictly
 * when they are added, so a bad address fails at setFrom or addRecipient rather than at send.
 */
package com.brinorix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Category;

/**
 * An e-mail sent through the SMTP server of the installation: the primary organisation's
 * parameters SMTP (host), SMTPPORT, SMTPAUTH, SMTPUSERNAME, SMTPPASSWORD, SMTPSSL, SMTPSTARTTLS and
 * SMTPINVALIDCERTIFICATE. A message with both a text and an HTML body is sent as
 * multipart/alternative.
 */
public class Email {

	private static Category log = Category.getInstance(Email.class.getName());

	private InternetAddress from = null;
	private final List<InternetAddress> recipients = new ArrayList<InternetAddress>();
	private String subject = null;
	private String text = null;
	private String html = null;

	public Email() {
	}

	/**
	 * @param address - the sender's address
	 * @param name - the sender's name, or null
	 * @throws Exception when the address is not a valid e-mail address
	 */
	public void setFrom(String address, String name) throws Exception {
		from = address(address, name);
	}

	/**
	 * @param address - a recipient's address
	 * @param name - the recipient's name, or null
	 * @throws Exception when the address is not a valid e-mail address
	 */
	public void addRecipient(String address, String name) throws Exception {
		recipients.add(address(address, name));
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @param text - the plain-text body, or null
	 * @param html - the HTML body, or null
	 */
	public void setMessage(String text, String html) {
		this.text = text;
		this.html = html;
	}

	/**
	 * Sends the message to all recipients.
	 *
	 * @throws Exception when there is no sender, no recipient or no SMTP host, or the server
	 *         refuses the message
	 */
	public void send() throws Exception {
		if (from == null || recipients.isEmpty()) {
			// This is checked before any settings are read, so a message without a sender or
			// recipient never queries OrgCache.
			throw new IllegalStateException("An e-mail needs a sender and a recipient");
		}
		OrgCache oc = OrgCache.getInstance();
		String host = oc.getOrgParm(Const.UNO, "SMTP");
		if (host == null || host.trim().length() == 0) {
			throw new IllegalStateException("No SMTP server is set (parameter SMTP)");
		}
		// Only the text "TRUE", in any letter case, switches a flag on; "yes", "1" or a missing
		// parameter count as false.
		boolean ssl = "TRUE".equalsIgnoreCase(oc.getOrgParm(Const.UNO, "SMTPSSL"));
		// The protocol name is part of every property key below. With SMTPSSL TRUE the host goes
		// to mail.smtps.host; otherwise it goes to mail.smtp.host.
		String protocol = ssl ? "smtps" : "smtp";
		String port = oc.getOrgParm(Const.UNO, "SMTPPORT");
		boolean auth = "TRUE".equalsIgnoreCase(oc.getOrgParm(Const.UNO, "SMTPAUTH"));

		Properties props = new Properties();
		props.put("mail.transport.protocol", protocol);
		props.put("mail." + protocol + ".host", host.trim());
		// A blank or missing SMTPPORT sets no port, which leaves JavaMail's default for the
		// protocol.
		if (port != null && port.trim().length() > 0) {
			props.put("mail." + protocol + ".port", port.trim());
		}
		props.put("mail." + protocol + ".auth", String.valueOf(auth));
		props.put("mail.smtp.starttls.enable", String.valueOf("TRUE".equalsIgnoreCase(oc.getOrgParm(Const.UNO, "SMTPSTARTTLS"))));
		if ("TRUE".equalsIgnoreCase(oc.getOrgParm(Const.UNO, "SMTPINVALIDCERTIFICATE"))) {
			props.put("mail." + protocol + ".ssl.trust", "*");
		}

		// Session.getInstance makes a new session on each call, so changed parameters apply from
		// the next send.
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
		message.setSubject(subject, "UTF-8");
		// With both bodies, the message is multipart/alternative with the text first and the HTML
		// last, the part MIME readers prefer. With only HTML, it has an HTML body. Otherwise it
		// has the text, or an empty body when neither is set.
		if (text != null && html != null) {
			MimeMultipart alternative = new MimeMultipart("alternative");
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text, "UTF-8");
			alternative.addBodyPart(textPart);
			MimeBodyPart htmlPart = new MimeBodyPart();
			htmlPart.setText(html, "UTF-8", "html");
			alternative.addBodyPart(htmlPart);
			message.setContent(alternative);
		} else if (html != null) {
			message.setText(html, "UTF-8", "html");
		} else {
			message.setText(text == null ? "" : text, "UTF-8");
		}

		log.debug("Sending e-mail \"" + subject + "\" through " + host + (port == null ? "" : ":" + port));
		if (auth) {
			// With SMTPAUTH TRUE, the login uses SMTPUSERNAME and SMTPPASSWORD, read at send time.
			Transport.send(message, oc.getOrgParm(Const.UNO, "SMTPUSERNAME"), oc.getOrgParm(Const.UNO, "SMTPPASSWORD"));
		} else {
			Transport.send(message);
		}
	}

	private static InternetAddress address(String address, String name) throws Exception {
		// true requests strict address syntax checking, so a malformed address throws
		// AddressException here.
		InternetAddress result = new InternetAddress(address, true);
		if (name != null) {
			// The name is encoded as UTF-8 so that non-ASCII names survive in the header.
			result.setPersonal(name, "UTF-8");
		}
		return result;
	}
}
