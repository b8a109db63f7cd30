/*
 * Checks a Mail model and converts it into JavaMail types, then hands them to a subclass's
 * protected sendMail for delivery. The from address and at least one to address are required; cc
 * addresses are optional and ccs stays null when there are none. Text content becomes a single
 * MimeBodyPart built from the content's text and type, and attachments are passed as null. Each
 * failure is rethrown as a MyException with its own code for the address, the content or the
 * sending.
 */
package net.fenrilia.manager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

import net.fenrilia.Fenrilia;
import net.fenrilia.exception.MyException;
import net.fenrilia.model.Mail;
import net.fenrilia.model.MailAddress;
import net.fenrilia.model.MailContent;

public abstract class AbstractMyManager implements IMyManager {
    @Override
    public void sendMail(Mail mail, Map<String, Object> options) throws MyException {
        MailAddress fromAddr = mail.getFrom();
        List<MailAddress> toAddrs = mail.getTos();

        if (fromAddr == null) {
            throw new MyException("fromAddressRequired", "From address is required");
        }

        if (Fenrilia.isEmpty(toAddrs)) {
            throw new MyException("toAddressRequired", "To address is required");
        }

        List<MailAddress> ccAddrs = mail.getCcs();

        InternetAddress from = null;
        List<InternetAddress> tos = null;
        List<InternetAddress> ccs = null;
        try {
            // Personal names are encoded as UTF-8; the constructor's UnsupportedEncodingException
            // is what the catch below turns into invalidMailAddress.
            from = new InternetAddress(fromAddr.getAddress(), fromAddr.getPersonal(), "UTF-8");

            tos = new ArrayList<InternetAddress>();
            for (MailAddress to : toAddrs) {
                tos.add(new InternetAddress(to.getAddress(), to.getPersonal(), "UTF-8"));
            }

            if (!Fenrilia.isEmpty(ccAddrs)) {
                ccs = new ArrayList<InternetAddress>();
                for (MailAddress cc : ccAddrs) {
                    ccs.add(new InternetAddress(cc.getAddress(), cc.getPersonal(), "UTF-8"));
                }
            }

        } catch (UnsupportedEncodingException e) {
            throw new MyException("invalidMailAddress", "Invalid mail address.", e);
        }

        String subject = mail.getSubject();
        MimeBodyPart content = null;
        MailContent mailContent = mail.getContent();
        if (mailContent != null) {
            content = new MimeBodyPart();
            try {
                content.setContent(mailContent.getText(), mailContent.getType());
            } catch (MessagingException e) {
                throw new MyException("invalidMailContent", "Invalid mail content.", e);
            }
        }

        List<MimeBodyPart> attachments = null;

        try {
            sendMail(from, tos, ccs, subject, content, attachments);
        } catch (Exception e) {
            throw new MyException("sendMailFailed", "Send mail Failed.", e);
        }
    }

    /**
     * Receives from and a non-empty tos list; ccs, content and attachments may be null.
     */
    protected abstract void sendMail(InternetAddress from, List<InternetAddress> tos, List<InternetAddress> ccs,
                                     String subject, MimeBodyPart content, List<MimeBodyPart> attachments) throws Exception;
}
