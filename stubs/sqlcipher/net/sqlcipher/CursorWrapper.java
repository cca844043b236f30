// Stand-in for SQLCipher for Android's net.sqlcipher.CursorWrapper (served only as native Android
// code): hands an android.database.sqlite cursor on as a net.sqlcipher.Cursor.
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getString(int columnIndex) {
        try {
            return super.getString(columnIndex);
        } catch (android.database.CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.getMessage());
        }
    }

    @Override
    public int getInt(int columnIndex) {
        try {
            return super.getInt(columnIndex);
        } catch (android.database.CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.getMessage());
        }
    }
}
