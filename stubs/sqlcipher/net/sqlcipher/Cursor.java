// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (served only as native Android code):
// a plain android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
