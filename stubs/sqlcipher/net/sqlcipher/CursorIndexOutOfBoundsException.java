// Stand-in for SQLCipher for Android's net.sqlcipher.CursorIndexOutOfBoundsException (served only
// as native Android code): thrown by the stand-in cursor where android.database's own one is.
package net.sqlcipher;

public class CursorIndexOutOfBoundsException extends IndexOutOfBoundsException {
    public CursorIndexOutOfBoundsException(String message) {
        super(message);
    }
}
