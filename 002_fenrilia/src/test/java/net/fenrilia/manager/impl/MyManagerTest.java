package net.fenrilia.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.fenrilia.exception.MyException;
import net.fenrilia.model.Mail;
import net.fenrilia.model.MailAddress;
import net.fenrilia.model.MailContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MyManagerTest {

	private GreenMail greenMail;

	@Before
	public void startServer() {
		// dynamicPort() lets the server choose its port, so the tests read it back through
		// getSmtp().getPort() and never assume a fixed one.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	/**
	 * The port is a parameter so that reportsErrorCodes can aim the manager at a port where no
	 * server listens.
	 */
	private static MyManager manager(int port) {
		JavaMailSenderImpl sender = new JavaMailSenderImpl();
		sender.setHost("127.0.0.1");
		sender.setPort(port);
		MyManager manager = new MyManager();
		manager.setMailSender(sender);
		return manager;
	}

	/**
	 * Bob has no personal name, which covers the bare "<addr>" form in addresses(); the umlauts in
	 * name, subject and body test the charset round trip.
	 */
	private static Mail mail() {
		Mail mail = new Mail();
		mail.setFrom(new MailAddress("sender@from.test", "Jürgen Sender"));
		mail.addTo(new MailAddress("ann@one.test", "Ann"));
		mail.addTo(new MailAddress("bob@two.test"));
		mail.addCc(new MailAddress("cid@three.test", "Cid"));
		mail.setSubject("Grüße aus Fenrilia");
		MailContent content = new MailContent();
		content.setType("text/plain; charset=UTF-8");
		content.setText("Hallo, schöne Welt!");
		mail.setContent(content);
		return mail;
	}

	@Test
	public void sendsMailToEveryRecipient() throws Exception {
		manager(greenMail.getSmtp().getPort()).sendMail(mail(), null);

		// Two To recipients and one Cc give three stored copies, and delivery may lag the send, so
		// this waits up to 5000 ms for all three.
		greenMail.waitForIncomingEmail(5000, 3);
		assertEquals(3, greenMail.getReceivedMessages().length);
		for (String recipient : new String[] { "ann@one.test", "bob@two.test", "cid@three.test" }) {
			GreenMailUser user = greenMail.getUserManager().getUserByEmail(recipient);
			List<StoredMessage> inbox = greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
			assertEquals(recipient, 1, inbox.size());
			MimeMessage msg = inbox.get(0).getMimeMessage();
			assertEquals("Jürgen Sender <sender@from.test>", addresses(msg.getFrom()));
			assertEquals("Ann <ann@one.test>, <bob@two.test>", addresses(msg.getRecipients(Message.RecipientType.TO)));
			assertEquals("Cid <cid@three.test>", addresses(msg.getRecipients(Message.RecipientType.CC)));
			assertEquals("Grüße aus Fenrilia", msg.getSubject());
			// The plain text is expected to come back wrapped in a multipart with exactly one
			// part, even with no attachment.
			MimeMultipart multipart = (MimeMultipart) msg.getContent();
			assertEquals(1, multipart.getCount());
			assertEquals("Hallo, schöne Welt!", multipart.getBodyPart(0).getContent());
		}
	}

	@Test
	public void reportsErrorCodes() throws Exception {
		Mail noFrom = mail();
		noFrom.setFrom(null);
		assertErrorCode("fromAddressRequired", noFrom, greenMail.getSmtp().getPort());

		Mail noTos = mail();
		noTos.setTos(null);
		assertErrorCode("toAddressRequired", noTos, greenMail.getSmtp().getPort());
		noTos.setTos(new ArrayList<MailAddress>());
		assertErrorCode("toAddressRequired", noTos, greenMail.getSmtp().getPort());

		// Binding port 0 takes a free port from the OS, and closing it at once leaves no listener
		// there, so the send must fail at connect time.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		assertErrorCode("sendMailFailed", mail(), closedPort);

		// No case delivered anything, so validation rejects bad mails before any SMTP traffic.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	private static String addresses(Address[] addresses) {
		StringBuilder text = new StringBuilder();
		for (Address address : addresses) {
			InternetAddress internet = (InternetAddress) address;
			text.append(text.length() == 0 ? "" : ", ");
			text.append(internet.getPersonal() == null ? "" : internet.getPersonal() + " ").append("<" + internet.getAddress() + ">");
		}
		return text.toString();
	}

	private static void assertErrorCode(String errorCode, Mail mail, int port) {
		try {
			manager(port).sendMail(mail, null);
			// fail() throws an AssertionError, which the catch below does not take, so a send that
			// succeeds fails the test, as does any exception other than MyException.
			fail("expected " + errorCode);
		} catch (MyException e) {
			assertEquals(errorCode, e.getErrorCode());
		}
	}
}
