package net.fenrilia.exception;

/**
 * Checked exception of the library and of generated applications, optionally carrying an error
 * code that callers can test without parsing the message.
 */
public class MyException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Null unless a constructor taking an error code was used; the message-only, cause-only and
     * no-argument constructors leave it unset.
     */
    private String errorCode;

    public MyException() {
        super();
    }

    public MyException(String message) {
        super(message);
    }

    public MyException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MyException(Throwable cause) {
        super(cause);
    }

    public MyException(String message, Throwable cause) {
        super(message, cause);
    }

    public MyException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
