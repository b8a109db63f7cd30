/*
 * Delivers mail through a Spring JavaMailSenderImpl. It builds a MimeMessage and sets sender,
 * recipients and subject with a MimeMessageHelper, then assembles the body parts into its own
 * multipart before sending. The mailSender must be injected through setMailSender before any send.
 */
package net.fenrilia.manager.impl;

import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.fenrilia.Fenrilia;
import net.fenrilia.manager.AbstractMyManager;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MyManager extends AbstractMyManager {
    private JavaMailSenderImpl mailSender;

    @Override
    protected void sendMail(InternetAddress from, List<InternetAddress> tos, List<InternetAddress> ccs,
                            String subject, MimeBodyPart content, List<MimeBodyPart> attachments) throws Exception {
        MimeMessage mimeMsg = getMailSender().createMimeMessage();
        // Multipart mode makes the helper create its own multipart on the message, but the
        // setContent or setText below replaces it.
        MimeMessageHelper msgHelper = new MimeMessageHelper(mimeMsg, true);
        msgHelper.setFrom(from);
        InternetAddress[] to = new InternetAddress[tos.size()];
        // toArray fills the pre-sized array in place, so to holds every address in list order.
        tos.toArray(to);
        msgHelper.setTo(to);
        if (!Fenrilia.isEmpty(ccs)) {
            InternetAddress[] cc = new InternetAddress[ccs.size()];
            ccs.toArray(cc);
            msgHelper.setCc(cc);
        }

        msgHelper.setSubject(subject);
        // The multipart may end up empty when there is no content and no attachments; as an empty
        // multipart cannot be sent, such a mail gets an empty text body instead.
        Multipart mp = new MimeMultipart();
        if (content != null) mp.addBodyPart(content);
        if (!Fenrilia.isEmpty(attachments)) {
            for (MimeBodyPart attachment : attachments) {
                mp.addBodyPart(attachment);
            }
        }

        // One content part with no attachments still gives a count of 1 and is sent as a
        // multipart.
        if (mp.getCount() > 0) {
            mimeMsg.setContent(mp);
        } else {
            mimeMsg.setText("");
        }
        getMailSender().send(mimeMsg);
    }

    public JavaMailSenderImpl getMailSender() {
        return mailSender;
    }

    public void setMailSender(JavaMailSenderImpl mailSender) {
        this.mailSender = mailSender;
    }
}
