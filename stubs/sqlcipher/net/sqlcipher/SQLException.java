// Stand-in for SQLCipher for Android's net.sqlcipher.SQLException (served only as native Android
// code).
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
