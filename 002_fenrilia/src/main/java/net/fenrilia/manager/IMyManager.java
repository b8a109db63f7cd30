/*
 * Sends a Mail model, taking an options map, and reports failures as MyException.
 */
package net.fenrilia.manager;

import java.util.Map;

import net.fenrilia.exception.MyException;
import net.fenrilia.model.Mail;

public interface IMyManager {
    public void sendMail(Mail mail, Map<String, Object> options) throws MyException;
}
