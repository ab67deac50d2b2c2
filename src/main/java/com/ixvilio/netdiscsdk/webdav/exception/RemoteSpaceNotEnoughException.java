package com.ixvilio.netdiscsdk.webdav.exception;

/**
 * Checked exception for a shortage of remote space, so every method that declares it forces its
 * callers to catch or rethrow it. It is a type separate from LocalSpaceNotEnoughException so
 * handlers can tell a remote shortage from a local one.
 */
public class RemoteSpaceNotEnoughException extends Exception {
    /**
     * Fixed so serialized instances still deserialize after recompiling; changing it makes older
     * serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7622994429946316510L;

    /**
     * Constructs a {@code RemoteSpaceNotEnoughException} with the specified message. The
     * cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public RemoteSpaceNotEnoughException(String message) {
        super(message);
    }

    /**
     * Constructs a {@code RemoteSpaceNotEnoughException} with the specified message and
     * cause.
     * <p>
     * <p> Note that the detail message associated with {@code cause} is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A {@code null} value is
     *                permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public RemoteSpaceNotEnoughException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a {@code RemoteSpaceNotEnoughException} with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code
     * cause}).  This constructor is useful for exceptions that are little
     * more than wrappers for other throwables.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A {@code null} value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public RemoteSpaceNotEnoughException(Throwable cause) {
        super(cause);
    }
}
